package ir.tapsell.sdk.network.remote;

/**
 * Result of one HTTP request: the status code and body, or the error that stopped it (then the
 * status code is null).
 */
public class RequestResponse {

    private final Integer statusCode;
    private final String body;
    private final Throwable error;

    public RequestResponse(Integer statusCode, String body, Throwable error) {
        this.statusCode = statusCode;
        this.body = body;
        this.error = error;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public Throwable getError() {
        return error;
    }

    public boolean isSuccessful() {
        // A null status counts as failure; for example 204 succeeds and 304 does not.
        return statusCode != null && statusCode >= 200 && statusCode < 300;
    }
}
