/*
 * Request body that pairs a cellphone number with a code, which Gson writes under the keys
 * cellphone and code.
 */
package info.mobile100.simmap.network.api.request;

import com.google.gson.annotations.SerializedName;

public class OtpVerifyRequest {

    @SerializedName("cellphone")
    String cellphone;
    @SerializedName("code")
    String code;

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
