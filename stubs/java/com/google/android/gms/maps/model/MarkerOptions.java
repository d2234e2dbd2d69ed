/* Stand-in for Google Play services' MarkerOptions (not available here): what a new marker is
   made of. The plain map view has no coordinates, so the position is taken but not kept. */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private String snippet;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
