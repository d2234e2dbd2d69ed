/*
 * Token pair plus message, read by Gson. AuthInterceptor loads the stored instance of this class
 * to get the access token it puts on each request.
 */
package info.mobile100.simmap.network.api.response;

import com.google.gson.annotations.SerializedName;

public class RefreshTokenResponse {

    @SerializedName("access_token")
    String accessToken;

    @SerializedName("refresh_token")
    String refreshToken;

    @SerializedName("message")
    String message;

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Only the access token can be replaced; the refresh token is set only by deserialization.
     */
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
