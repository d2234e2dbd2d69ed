/* Stand-in for Google Play services' FusedLocationProviderClient (not available here): the app
   only keeps one, and calls nothing on it. */
package com.google.android.gms.location;

import android.content.Context;

public class FusedLocationProviderClient {

    FusedLocationProviderClient(Context context) {
    }
}
