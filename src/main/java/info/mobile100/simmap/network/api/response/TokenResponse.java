/*
 * Access token and message from a token reply; only the token is readable.
 */
package info.mobile100.simmap.network.api.response;

import com.google.gson.annotations.SerializedName;

public class TokenResponse {

    @SerializedName("access_token")
    String accessToken;
    @SerializedName("message")
    String message;

    public String getAccessToken() {
        return accessToken;
    }
}
