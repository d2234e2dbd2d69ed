package info.mobile100.simmap.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A position from the server's "location" object.
 */
public class Coordinates {

    /**
     * A missing key leaves 0.0, which is still a point on the map.
     */
    @SerializedName("latitude")
    double latitude;

    @SerializedName("longitude")
    double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
