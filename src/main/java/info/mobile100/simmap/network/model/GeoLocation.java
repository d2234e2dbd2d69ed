package info.mobile100.simmap.network.model;

import android.location.Location;

/**
 * A position found from the cell tower ids.
 */
public class GeoLocation extends Location {

    /**
     * Only the provider is set. Latitude and longitude read 0.0 until set.
     */
    public GeoLocation(String provider) {
        super(provider);
    }
}
