/*
 * Nested address fields filled by Gson; only the raw address string has a getter, and the display
 * address, state and city stay package-visible.
 */
package info.mobile100.simmap.network.api.response;

import com.google.gson.annotations.SerializedName;

public class AddressInfo {

    @SerializedName("address")
    String address;
    @SerializedName("display_address")
    String displayAddress;
    @SerializedName("state")
    String state;
    @SerializedName("city")
    String city;

    public String getAddress() {
        return address;
    }
}
