/*
 * Request body with a location string and an integer accuracy, which Gson writes under the keys
 * location and accuracy.
 */
package info.mobile100.simmap.network.api.request;

import com.google.gson.annotations.SerializedName;

public class LocationRequest {

    @SerializedName("location")
    String location;
    /**
     * accuracy has no setter here, so Gson writes it as 0 unless code in this package assigns it.
     */
    @SerializedName("accuracy")
    int accuracy;

    public void setLocation(String location) {
        this.location = location;
    }
}
