package info.mobile100.simmap.network.exceptions;

import java.io.IOException;

/**
 * An error status from the server, thrown by AuthInterceptor so the call fails with it.
 */
public class ApiErrorException extends IOException {

    /**
     * The server's status code, kept apart from the message text.
     */
    int statusCode;

    public ApiErrorException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
