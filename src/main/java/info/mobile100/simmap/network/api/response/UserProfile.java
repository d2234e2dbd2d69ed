/*
 * Profile fields read by Gson under fullname, cellphone and state, each with a getter and none
 * with a setter.
 */
package info.mobile100.simmap.network.api.response;

import com.google.gson.annotations.SerializedName;

public class UserProfile {

    @SerializedName("fullname")
    String fullname;
    @SerializedName("cellphone")
    String cellphone;
    @SerializedName("state")
    String state;

    public String getState() {
        return state;
    }

    public String getCellphone() {
        return cellphone;
    }

    public String getFullname() {
        return fullname;
    }
}
