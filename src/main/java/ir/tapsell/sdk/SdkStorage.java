package ir.tapsell.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's values in the app's SharedPreferences.
 */
public class SdkStorage {

    private static final SdkStorage instance = new SdkStorage();

    public static SdkStorage getInstance() {
        return instance;
    }

    SharedPreferences preferences(Context context) {
        // All SDK values live in the private "tapsell_sdk" file.
        return context.getSharedPreferences("tapsell_sdk", Context.MODE_PRIVATE);
    }

    public String getAdvertisingId(Context context) {
        // null until an id has been stored.
        return preferences(context).getString("advertisingId", null);
    }

    public void setAdvertisingId(Context context, String advertisingId) {
        // apply() writes to disk in the background, but reads in this process see the value at
        // once.
        preferences(context).edit().putString("advertisingId", advertisingId).apply();
    }

    public void setLimitAdTrackingEnabled(Context context, boolean enabled) {
        preferences(context).edit().putBoolean("limitAdTrackingEnabled", enabled).apply();
    }

    /**
     * @return null before the first completed check.
     */
    public Long getLastSuggestionCheckTime(Context context) {
        SharedPreferences preferences = preferences(context);
        // contains is checked because getLong alone cannot tell a stored 0 from a missing key.
        return preferences.contains("lastSuggestionCheckTime") ? preferences.getLong("lastSuggestionCheckTime", 0) : null;
    }

    public void setLastSuggestionCheckTime(Context context, long time) {
        preferences(context).edit().putLong("lastSuggestionCheckTime", time).apply();
    }

    /**
     * Mode 2 (the default) lets the permission dialog offer the app's settings page.
     */
    public int getPermissionDialogMode(Context context) {
        return preferences(context).getInt("permissionDialogMode", 2);
    }

    public String getToken(Context context) {
        return preferences(context).getString("token", null);
    }

    public void setToken(Context context, String token) {
        preferences(context).edit().putString("token", token).apply();
    }
}
