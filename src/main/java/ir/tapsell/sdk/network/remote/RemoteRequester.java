/*
 * Sends the SDK's HTTP requests and turns each one into a RequestResponse. execute is where every
 * connection is opened: it adds the stored token, writes a JSON body for a POST, reads the reply
 * from the input or error stream depending on the status, and folds any exception into the
 * response instead of throwing it. executeRequest runs execute on the caller's thread for a queued
 * request. sendRequest and sendSuggestionAction serialise their model with Gson and go through
 * send, which runs execute on a ThreadUtils pool thread and maps the result onto the listener, so
 * every callback arrives on that worker thread.
 */
package ir.tapsell.sdk.network.remote;

import android.content.Context;

import com.google.gson.Gson;

import ir.tapsell.sdk.R;
import ir.tapsell.sdk.SdkStorage;
import ir.tapsell.sdk.network.queue.QueuedRequest;
import ir.tapsell.sdk.network.requestmodels.ActionRequest;
import ir.tapsell.sdk.utils.ThreadUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Sends the SDK's requests over HTTP: queued ones to their own address, action and suggestion
 * requests to the ad server (R.string.ad_server_url).
 */
public class RemoteRequester {

    /**
     * Every method is optional. Success calls onResponse, onSuccess; an HTTP error status calls
     * onFailure(), onFailure(status, null); a request that could not be made calls
     * onError(-1, error), onFailure(-1, error); each ends with onComplete.
     */
    public abstract static class ResponseListener<T> {
        public void onResponse(T response) {
        }

        public void onSuccess(T response) {
        }

        public void onFailure() {
        }

        public void onFailure(int responseCode, Throwable t) {
        }

        public void onError(int errorCode, Throwable throwable) {
        }

        public void onComplete() {
        }
    }

    /**
     * Runs on the calling thread.
     */
    public static RequestResponse executeRequest(Context context, QueuedRequest request) {
        return execute(context, request.getUrl(), request.getBody());
    }

    public static void sendRequest(Context context, ActionRequest request, ResponseListener<String> listener) {
        // The ActionRequest is sent as its Gson fields suggestionId, actionType and requestType,
        // posted to the server's suggestion/action path.
        send(context, "suggestion/action", new Gson().toJson(request), listener);
    }

    public static void sendSuggestionAction(Context context, Map<String, Object> body, ResponseListener<String> listener) {
        send(context, "suggestion/installed", new Gson().toJson(body), listener);
    }

    static String serverUrl(Context context) {
        return context.getString(R.string.ad_server_url);
    }

    private static void send(final Context context, final String path, final String body,
                             final ResponseListener<String> listener) {
        // The whole round trip and all the listener calls below run on the pool thread; send
        // itself returns at once.
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                RequestResponse response = execute(context, serverUrl(context) + path, body);
                // The error is tested first because a failed request has a null status code, and
                // that null must not reach the int parameter of onFailure(status, null) in the
                // last branch.
                if (response.getError() != null) {
                    listener.onError(-1, response.getError());
                    listener.onFailure(-1, response.getError());
                } else if (response.isSuccessful()) {
                    listener.onResponse(response.getBody());
                    listener.onSuccess(response.getBody());
                } else {
                    listener.onFailure();
                    listener.onFailure(response.getStatusCode(), null);
                }
                // Runs after whichever pair of callbacks fired above, so the listener always gets
                // its end signal last.
                listener.onComplete();
            }
        });
    }

    /**
     * POSTs body as JSON, or GETs when body is null, with the stored token if there is one.
     */
    static RequestResponse execute(Context context, String url, String body) {
        HttpURLConnection connection = null;
        try {
            // openConnection does not connect yet, so the timeouts and headers set below take
            // effect; getOutputStream or getResponseCode is what connects.
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Each timeout is 15000 ms, so a stalled connect or read ends after about 15 s in the
            // catch below as an error response.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            String token = SdkStorage.getInstance().getToken(context);
            if (token != null) {
                connection.setRequestProperty("Authorization", token);
            }
            // A non-null body switches the connection to output, which makes HttpURLConnection
            // send a POST; a null body leaves it a GET.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int statusCode = connection.getResponseCode();
            // getInputStream throws for an error status, so any non-2xx reply is read from the
            // error stream instead, and that stream can be null when the reply has no body.
            InputStream in = statusCode >= 200 && statusCode < 300
                    ? connection.getInputStream() : connection.getErrorStream();
            String responseBody = null;
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Copies the reply in 4096-byte chunks until read returns -1; decoding to UTF-8
                // happens once at the end, so a character split across chunks stays whole.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                responseBody = bytes.toString("UTF-8");
            }
            return new RequestResponse(statusCode, responseBody, null);
        } catch (Throwable t) {
            // Any Throwable, such as a malformed URL or a timeout, becomes a response with a null
            // status and the error, so execute never throws to its callers.
            return new RequestResponse(null, null, t);
        } finally {
            if (connection != null) {
                // Runs on both return paths, including after an exception.
                connection.disconnect();
            }
        }
    }
}
