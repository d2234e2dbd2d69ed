package ir.tapsell.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts, in the app's preferences, the cached suggestions that were shown (doing) and completed
 * (done).
 */
public class CacheUtils {

    public static void onSuggestionDoing(Context context) {
        increment(context, "cachedSuggestionsDoing");
    }

    public static void onSuggestionDone(Context context) {
        increment(context, "cachedSuggestionsDone");
    }

    /**
     * synchronized so two increments in this process cannot read the same count and lose one.
     */
    private static synchronized void increment(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences("tapsell_sdk", Context.MODE_PRIVATE);
        // A missing key starts at 0, so the first call stores 1.
        preferences.edit().putInt(key, preferences.getInt(key, 0) + 1).apply();
    }
}
