/*
 * Holds one Geocoder created for the given context with the "fa" (Persian) locale.
 */
package info.mobile100.simmap.device;

import android.content.Context;
import android.location.Geocoder;

import java.util.Locale;

public class GeocoderWrapper {
    Geocoder geocoder;

    public GeocoderWrapper(Context context, Locale locale) {
        geocoder = new Geocoder(context, new Locale("fa"));
    }
}
