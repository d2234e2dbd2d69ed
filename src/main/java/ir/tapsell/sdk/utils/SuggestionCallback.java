package ir.tapsell.sdk.utils;

import android.content.Context;

/**
 * Outcome of a suggestion's done report.
 */
public interface SuggestionCallback {

    void onSuccess(Context context);

    void onFailure(Context context);

    void onError(Context context);
}
