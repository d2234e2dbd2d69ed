/*
 * Login request body holding a cellphone number and a device identifier, which Gson writes under
 * the keys cellphone and device_id.
 */
package info.mobile100.simmap.network.api.request;

import com.google.gson.annotations.SerializedName;

public class LoginRequest {

    @SerializedName("cellphone")
    String cellphone;
    /**
     * deviceId has no getter and is only written out.
     */
    @SerializedName("device_id")
    String deviceId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }
}
