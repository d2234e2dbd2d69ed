/* Stand-in for Google Play services' OnMapReadyCallback (not available here): told when a
   MapView's GoogleMap is ready. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
