package ir.tapsell.sdk.logging;

import android.util.Log;

/**
 * Reports errors the SDK catches to the device log.
 */
public class ErrorReporter {

    public static void report(Throwable t) {
        reportWithTag("Tapsell", t);
    }

    public static void reportWithTag(String tag, Throwable t) {
        // Passing t as well logs its stack trace after the message.
        Log.e(tag, String.valueOf(t), t);
    }
}
