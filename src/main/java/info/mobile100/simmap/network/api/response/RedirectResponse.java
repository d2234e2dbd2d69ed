/*
 * Redirect and callback URLs from the server; only the redirect URL has a getter.
 */
package info.mobile100.simmap.network.api.response;

import com.google.gson.annotations.SerializedName;

public class RedirectResponse {

    @SerializedName("redirect_url")
    String redirectUrl;
    @SerializedName("callback_url")
    String callbackUrl;

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
