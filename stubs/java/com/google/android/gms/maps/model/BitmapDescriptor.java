/* Stand-in for Google Play services' BitmapDescriptor (not available here): an image for a
   marker, held as a drawable resource id. */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
