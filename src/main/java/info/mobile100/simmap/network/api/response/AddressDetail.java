/*
 * Gson target for an address reply: a nested AddressInfo, Coordinates under the key location, a
 * message and an address_type string.
 */
package info.mobile100.simmap.network.api.response;

import com.google.gson.annotations.SerializedName;

import info.mobile100.simmap.network.model.Coordinates;

public class AddressDetail {

    @SerializedName("address")
    AddressInfo address;

    @SerializedName("location")
    Coordinates location;

    /**
     * message is filled by Gson but has no accessor in this class.
     */
    @SerializedName("message")
    String message;

    @SerializedName("address_type")
    String addressType;

    public AddressInfo getAddressInfo() {
        return address;
    }

    public Coordinates getLocation() {
        return location;
    }

    public String getAddressType() {
        return addressType;
    }
}
