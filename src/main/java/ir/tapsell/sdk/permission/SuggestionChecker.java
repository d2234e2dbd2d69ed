/*
 * Checks stored suggestions whose condition type is 1 against installed packages and reports each
 * match to the server. startIfDue throttles runs: it returns if the last completed check stored in
 * SdkStorage is under 24 hours old or a run started under five minutes ago; otherwise it stamps
 * lastRunTime and starts a new thread. That thread hands the work to ThreadUtils, which reads the
 * suggestions from SuggestionStore, checks each valid one and records the check time. A successful
 * send marks the suggestion as sent.
 */
package ir.tapsell.sdk.permission;

import android.content.Context;
import android.content.pm.PackageInfo;

import ir.tapsell.sdk.SdkStorage;
import ir.tapsell.sdk.SuggestionStore;
import ir.tapsell.sdk.logging.ErrorReporter;
import ir.tapsell.sdk.network.remote.RemoteRequester;
import ir.tapsell.sdk.suggestion.SuggestionItem;
import ir.tapsell.sdk.utils.ThreadUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SuggestionChecker extends Thread {

    private Context context;
    /**
     * Shared by all instances; start time in epoch milliseconds of the latest run, with 0 meaning
     * none since the process started.
     */
    private static volatile Long lastRunTime = 0L;

    public SuggestionChecker(Context context) {
        this.context = context;
    }

    /**
     * Matches by exact package name, and the first match whose versionCode is at least the minimum
     * sends once and stops; e.g. a minimum of 0, which a null minimum becomes, accepts any
     * installed version.
     */
    private void checkInstalledPackage(int minVersionCodeNeeded,
                                       String packageNameNeeded, final UUID suggestionId,
                                       final UUID callToActionId) {
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo installedPackage : installedPackages) {
            if (installedPackage.packageName.equals(packageNameNeeded)) {
                if(installedPackage.versionCode >= minVersionCodeNeeded) {
                    sendSuggestion(suggestionId, callToActionId);
                    break;
                }
            }
        }
    }

    /**
     * synchronized on the class, so two callers cannot both pass the checks and start two runs. A
     * null stored time skips the daily gate; e.g. a check stored at T makes every call before T
     * plus 86,400,000 ms return.
     */
    public static synchronized void startIfDue(Context context) {
        Long lastCheckTime = SdkStorage.getInstance().getLastSuggestionCheckTime(context);
        if (lastCheckTime != null && lastCheckTime + (1000L * 3600 * 24) > new Date().getTime()) {
            return;
        }
        // lastRunTime is stamped before the run starts, so this also blocks overlapping runs.
        if (lastRunTime + (1000L * 60 * 5) > new Date().getTime()) {
            return;
        }
        lastRunTime = new Date().getTime();
        new SuggestionChecker(context).start();
    }

    private void sendSuggestion(final UUID suggestionId, final UUID callToActionId) {
        Map<String,Object> body = new HashMap<>();
        body.put("suggestionId", suggestionId);
        body.put("callToActionId", callToActionId);
        RemoteRequester.sendSuggestionAction(context, body, new RemoteRequester.ResponseListener<String>() {
            @Override
            public void onSuccess(String responseBody) {
                // Marking sent happens only on success and is handed to ThreadUtils; failure and
                // completion do nothing, so the suggestion stays unmarked.
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        SuggestionStore.getInstance().markSuggestionSent(context, suggestionId);
                    }
                });
            }

            @Override
            public void onFailure(int responseCode, Throwable t) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void run() {
        // The thread only hands the work to ThreadUtils, so it ends almost at once and the work
        // runs wherever ThreadUtils executes it.
        super.run();
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Stamped again when the work actually begins, which pushes the five-minute
                    // window forward.
                    lastRunTime = new Date().getTime();
                    SuggestionItem[] suggestionItems = SuggestionStore.getInstance().getSuggestions(context);
                    // Returns before saving the check time, so an empty store leaves the daily
                    // gate open and only the five-minute gate limits reruns.
                    if (suggestionItems == null || suggestionItems.length == 0) return;
                    for (SuggestionItem suggestionItem : suggestionItems) {
                        // Only type-1 conditions that carry both ids are checked; other items are
                        // skipped silently.
                        if (suggestionItem != null && suggestionItem.getCondition() != null &&
                                suggestionItem.getCondition().getType() != null &&
                                suggestionItem.getSuggestionId() != null && suggestionItem.getCallToActionId() != null &&
                                suggestionItem.getCondition().getType() == 1) {
                            int targetVersion = (suggestionItem.getCondition().getMinVersionCode() == null) ? 0 :
                                    suggestionItem.getCondition().getMinVersionCode();
                            checkInstalledPackage(targetVersion,
                                    suggestionItem.getCondition().getPackageName(), suggestionItem.getSuggestionId(),
                                    suggestionItem.getCallToActionId());
                        }
                    }
                    // Saved only after the loop finishes without throwing; sends are asynchronous,
                    // so the time is recorded whether or not they succeed.
                    SdkStorage.getInstance().setLastSuggestionCheckTime(context, new Date().getTime());
                } catch (Throwable t) {
                    // Any error, such as a failing package query, is reported and leaves the
                    // stored check time unchanged.
                    ErrorReporter.report(t);
                }
            }
        });
    }
}
