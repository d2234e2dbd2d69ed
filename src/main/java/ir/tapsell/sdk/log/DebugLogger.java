package ir.tapsell.sdk.log;

import android.util.Log;

/**
 * Debug messages of the SDK, written to the device log.
 */
public class DebugLogger {

    public static void log(String message) {
        // String.valueOf lets a null message log as "null" instead of failing.
        Log.d("Tapsell", String.valueOf(message));
    }
}
