package info.mobile100.simmap.network.exceptions;

import java.io.IOException;

/**
 * The device has no network connection; NetworkCallHandler reports it as code -301.
 */
public class NoConnectivityException extends IOException {

    /**
     * The message never changes. Tell this error apart by its type.
     */
    public NoConnectivityException() {
        super("No connectivity");
    }
}
