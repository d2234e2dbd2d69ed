package ir.tapsell.sdk.network.remote;

import android.content.Context;

import ir.tapsell.sdk.SdkStorage;

/**
 * Calls on the ad server that the SDK itself needs.
 */
public class RemoteFunction {

    private static final RemoteFunction instance = new RemoteFunction();

    public static RemoteFunction getInstance() {
        return instance;
    }

    /**
     * Fetches a new token from the ad server and stores it; it is sent with every later request.
     * Runs on the calling thread.
     */
    public void refreshToken(Context context) {
        // A null body makes this a GET; any current token is sent too.
        RequestResponse response = RemoteRequester.execute(context, RemoteRequester.serverUrl(context) + "token", null);
        if (response.isSuccessful() && response.getBody() != null) {
            // A failed or empty response leaves the old token; trim keeps whitespace out of the
            // Authorization header.
            SdkStorage.getInstance().setToken(context, response.getBody().trim());
        }
    }
}
