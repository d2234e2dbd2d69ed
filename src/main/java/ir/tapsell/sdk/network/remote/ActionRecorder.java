package ir.tapsell.sdk.network.remote;

import android.content.Context;

/**
 * Records, in the app's preferences, each suggestion action whose report failed, with its time.
 */
public class ActionRecorder {

    public static void record(Context context, String suggestionId, int actionCode) {
        // Keyed by suggestionId_actionCode, so a repeated failure overwrites the earlier time.
        context.getSharedPreferences("tapsell_failed_actions", Context.MODE_PRIVATE).edit()
                .putLong(suggestionId + "_" + actionCode, System.currentTimeMillis()).apply();
    }
}
