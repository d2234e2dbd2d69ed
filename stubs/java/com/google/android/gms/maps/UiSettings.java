/* Stand-in for Google Play services' UiSettings (not available here): the map's UI switches the
   app sets; the plain map view has no toolbar to show. */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
    }
}
