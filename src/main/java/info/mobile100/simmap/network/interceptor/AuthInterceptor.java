/*
 * OkHttp interceptor that adds headers to each outgoing request and turns some server error
 * statuses into exceptions. It reads the saved RefreshTokenResponse from PreferenceStore and sends
 * a non-empty access token as x-access-token. It also adds a pair of headers derived by hashing a
 * fresh random UUID. After the call it logs the timing, returns 200 and unlisted codes unchanged,
 * and throws ApiErrorException for 400, 403, 429 and the listed 5xx codes, showing a toast for the
 * last two groups.
 */
package info.mobile100.simmap.network.interceptor;

import android.content.Context;
import android.util.Log;

import info.mobile100.simmap.R;
import info.mobile100.simmap.SimMapApplication;
import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.device.ConnectivityHelper;
import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.network.api.response.RefreshTokenResponse;
import info.mobile100.simmap.network.exceptions.ApiErrorException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class AuthInterceptor implements Interceptor {

    public String[] unauthenticatedPaths = new String[]{"token", "signup", "otp", "verify"};

    Context context;
    ConnectivityHelper connectivityHelper;
    AppHelper messenger;
    PreferenceStore storage;

    /**
     * All three helpers come from the application's main component, so the context must belong to
     * a SimMapApplication or the cast throws ClassCastException.
     */
    public AuthInterceptor(Context context) {

        this.context = context;

        connectivityHelper = ((SimMapApplication) context.getApplicationContext()).getMainComponent().connectivityHelper();
        messenger = ((SimMapApplication) context.getApplicationContext()).getMainComponent().appHelper();
        storage = ((SimMapApplication) context.getApplicationContext()).getMainComponent().preferenceStore();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        // The token is read from storage on every call, so a token saved after the client was
        // built still applies to the next request.
        String accessToken = storage.getObject(RefreshTokenResponse.class).getAccessToken();
        Request newRequest;
        // A null or empty token sends the request with no x-access-token header, not with a blank
        // one.
        if (accessToken != null && !accessToken.isEmpty()) {
            newRequest = request.newBuilder().addHeader("x-access-token", accessToken).build();
        } else {
            newRequest = request.newBuilder().build();
        }
        // A new UUID per request: client-a is AppHelper.sha256 of its string and client-b is
        // AppHelper.md5 of that result, so the two headers change together.
        UUID requestId = UUID.randomUUID();
        try {
            String shaResult = AppHelper.sha256(requestId.toString());
            String md5Result = AppHelper.md5(shaResult);

            newRequest = newRequest.
                    newBuilder()
                    .addHeader("Connection", "close")
                    .addHeader("client-a", shaResult)
                    .addHeader("client-b", md5Result)
                    .build();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }


        long startTime = System.nanoTime();
        // the access token is left out of the log
        Log.d("OkHttp", String.format("Sending request %s on %s%n%s",
                newRequest.url(), chain.connection(),
                newRequest.headers().newBuilder().removeAll("x-access-token").build()));

        Response response = chain.proceed(newRequest);

        long endTime = System.nanoTime();
        // The nanoTime difference is divided by 1e6 to get milliseconds; for example, 12,500,000
        // ns is logged as 12.5ms.
        Log.d("OkHttp", String.format("Received response for %s in %.1fms%n%s",
                response.request().url(), (endTime - startTime) / 1e6d, response.headers()));

        if (response == null) {
            throw new ApiErrorException(-204, "Null Server Response");
        } else {
            switch (response.code()) {

                // For a request tagged renew-token, the x-access-token header of that request is
                // saved under LATEST_ACCESS_TOKEN before the response is returned.
                case 200:
                    if (response.request().tag() != null && response.request().tag().equals("renew-token")) {
                        storage.putString("LATEST_ACCESS_TOKEN", response.request().header("x-access-token"), true);
                    }
                    return response;

                // For 400 and 403, parseError reads the body and its JSON status replaces the HTTP
                // code in the thrown exception.
                case 400:
                    throw parseError(response);

                case 403:
                    throw parseError(response);

                // For these server failures the response is closed to release its connection
                // before the exception carries the HTTP code up to the caller.
                case 500:
                case 502:
                case 503:
                case 504:
                    messenger.showToast(context.getString(R.string.server_down_message));
                    response.close();
                    throw new ApiErrorException(response.code(), "Too Many Request Error");

                // Rate limiting gets its own toast text but follows the same close-then-throw
                // order as the 5xx group.
                case 429:
                    messenger.showToast(context.getString(R.string.rate_limit_server_error));
                    response.close();
                    throw new ApiErrorException(429, "Too Many Request Error");

                // Any other code, such as 401 or 404, reaches the caller untouched, and the caller
                // must read the body.
                default:
                    return response;
            }
        }
    }


    /**
     * Expects a body like {"status":403,"data":{"message":"x"}}, which yields
     * ApiErrorException(403, "x"). A read failure, non-JSON text or a missing key yields code -204
     * with a fixed message. Reading the body consumes it, so it cannot be read again afterwards.
     */
    public ApiErrorException parseError(Response response) {
        String msgText;
        String message = null;
        int code = 0;

        try {
            msgText = response.body().string();
            JSONObject object = new JSONObject(msgText);
            code = object.getInt("status");
            message = object.getJSONObject("data").getString("message");
        } catch (Exception e) {
            return new ApiErrorException(-204, "Deserialize Error Exception ");
        }
        return new ApiErrorException(code, message);
    }
}
