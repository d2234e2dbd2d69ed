/*
 * Models one ad suggestion mapped from JSON and reports its life-cycle actions to the server.
 * reportFilled, reportDoing and reportDone send an ActionRequest with codes 5, 2 and 4. A flag
 * makes each go out at most once per object. When sending fails or errors, the suggestion id and
 * code are passed to ActionRecorder. Doing and done also store a SuggestionItem and start
 * SuggestionChecker when the tracker's action type is 1. isValid checks the validation rule
 * against the apps installed on the device.
 */
package ir.tapsell.sdk.network.suggestion.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import ir.tapsell.sdk.SuggestionStore;
import ir.tapsell.sdk.logging.ErrorReporter;
import ir.tapsell.sdk.suggestion.SuggestionItem;
import ir.tapsell.sdk.network.remote.ActionRecorder;
import ir.tapsell.sdk.network.remote.RemoteRequester;
import ir.tapsell.sdk.network.requestmodels.ActionRequest;
import ir.tapsell.sdk.permission.SuggestionChecker;
import ir.tapsell.sdk.utils.CacheUtils;
import ir.tapsell.sdk.utils.SuggestionCallback;
import ir.tapsell.sdk.utils.ThreadUtils;

import java.io.Serializable;
import java.util.List;
import java.util.UUID;

public abstract class Suggestion<T extends Creative> implements Serializable {

    @com.google.gson.annotations.SerializedName("suggestionId")
    private UUID suggestionId;

    @com.google.gson.annotations.SerializedName("callToActionId")
    private UUID callToActionId;

    @com.google.gson.annotations.SerializedName("title")
    private String title;

    @com.google.gson.annotations.SerializedName("description")
    private String description;

    @com.google.gson.annotations.SerializedName("creative")
    private T creative;

    @com.google.gson.annotations.SerializedName("suggestionValidationRule")
    private ValidationRule validationRule;

    @com.google.gson.annotations.SerializedName("tracker")
    private Tracker tracker;

    @com.google.gson.annotations.SerializedName("iconUrl")
    private String iconUrl;

    @com.google.gson.annotations.SerializedName("expirationTimeInMillis")
    private Long expirationTimeInMillis;

    /**
     * Set before the first filled request is sent and never reset, so a later reportFilled on the
     * same object sends nothing even if the first send failed. Because it is a mapped field, the
     * flag also travels with a stored copy.
     */
    @com.google.gson.annotations.SerializedName("filledIsReported")
    private boolean filledIsReported = false;

    @com.google.gson.annotations.SerializedName("doingIsReported")
    private boolean doingIsReported = false;

    @com.google.gson.annotations.SerializedName("doneIsReported")
    private boolean doneIsReported = false;

    public UUID getSuggestionId() {
        return suggestionId;
    }

    public String getTitle() {
        return title;
    }

    public UUID getCallToActionId() {
        return callToActionId;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public Long getExpirationTimeInMillis() {
        return expirationTimeInMillis;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public T getCreative() {
        return creative;
    }

    public String getDescription() {
        return description;
    }

    public ValidationRule getValidationRule() {
        return validationRule;
    }

    public void reportFilled(Context context){
        if(!filledIsReported){
            filledIsReported = true;
            sendFilledRequest(context);
        }
    }

    public void reportDoing(Context context){
        if(!doingIsReported){
            doingIsReported = true;
            sendDoingRequest(context);
        }
    }

    /**
     * The callback is used only on the first call; later calls return without invoking it.
     */
    public void reportDone(Context context, SuggestionCallback callback){
        if(!doneIsReported){
            doneIsReported = true;
            sendDoneRequest(context, callback);
        }
    }

    /**
     * Sends action code 5 with the subclass's request type; without a suggestion id nothing is
     * sent. A response is ignored, while a failure or error passes the id and code 5 to
     * ActionRecorder.
     */
    protected void sendFilledRequest(final Context context) {
        if (getSuggestionId() != null) {
            RemoteRequester.sendRequest(context,
                    new ActionRequest(getSuggestionId(),
                            5, getRequestType()),
                    new RemoteRequester.ResponseListener<String>() {
                        @Override
                        public void onFailure() {
                            ActionRecorder.record(context.getApplicationContext(),
                                    getSuggestionId().toString(),
                                    5);
                        }

                        @Override
                        public void onResponse(String response) {
                            // nothing;
                        }

                        @Override
                        public void onError(int errorCode, Throwable throwable) {
                            ErrorReporter.report(throwable);
                            ActionRecorder.record(context.getApplicationContext(),
                                    getSuggestionId().toString(),
                                    5);

                        }
                    });
        }
    }

    /**
     * Sends action code 4 and calls onSuccess, onFailure or onError on the callback to match the
     * listener path that ran; a null callback is skipped. For a CacheSuggestion, the cache
     * bookkeeping runs before the request.
     */
    protected void sendDoneRequest(final Context context, final SuggestionCallback callback
    ) {
        if (getSuggestionId() != null) {
            if (this instanceof CacheSuggestion) {
                CacheUtils.onSuggestionDone(context.getApplicationContext());
            }
            RemoteRequester.sendRequest(context,
                    new ActionRequest(getSuggestionId(),
                            4, getRequestType()),
                    new RemoteRequester.ResponseListener<String>() {
                        @Override
                        public void onFailure() {
                            ActionRecorder.record(context.getApplicationContext(),
                                    getSuggestionId().toString(),
                                    4);
                            if (callback != null) {
                                callback.onFailure(context);
                            }
                        }

                        @Override
                        public void onResponse(String response) {
                            if (callback != null) {
                                callback.onSuccess(context);
                            }
                        }

                        @Override
                        public void onError(int errorCode, Throwable throwable) {
                            ErrorReporter.report(throwable);
                            ActionRecorder.record(context.getApplicationContext(),
                                    getSuggestionId().toString(),
                                    4);
                            if (callback != null) {
                                callback.onError(context);
                            }
                        }
                    });
        }
        // This check sits outside the id check, so the tracker step runs even for a suggestion
        // without an id, unlike in sendDoingRequest.
        if (getTracker() != null && getTracker().getActionType() != null
                && getTracker().getActionType().intValue() == 1) {
            // Hands the work to ThreadUtils: the suggestion is converted to a SuggestionItem and
            // added to SuggestionStore with the application context, then SuggestionChecker is
            // asked to start if due.
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    SuggestionItem item = SuggestionItem.from(Suggestion.this);
                    SuggestionStore.getInstance().add(context.getApplicationContext(), item);
                    SuggestionChecker.startIfDue(context.getApplicationContext());
                }
            });
        }
    }

    /**
     * Sends action code 2. Everything, including the tracker step, is skipped when the suggestion
     * has no id, and the tracker step is queued before the request goes out.
     */
    protected void sendDoingRequest(final Context context) {
        if (getSuggestionId() != null) {
            if (this instanceof CacheSuggestion) {
                CacheUtils.onSuggestionDoing(context.getApplicationContext());
            }

            if (getTracker() != null && getTracker().getActionType() != null
                    && getTracker().getActionType().intValue() == 1) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        SuggestionItem item = SuggestionItem.from(Suggestion.this);
                        SuggestionStore.getInstance().add(context.getApplicationContext(), item);
                        SuggestionChecker.startIfDue(context.getApplicationContext());
                    }
                });
            }
            RemoteRequester.sendRequest(context,
                    new ActionRequest(getSuggestionId(),
                            2, getRequestType()),
                    new RemoteRequester.ResponseListener<String>() {
                        @Override
                        public void onFailure() {
                            ActionRecorder.record(context.getApplicationContext(),
                                    getSuggestionId().toString(),
                                    2);
                        }

                        @Override
                        public void onResponse(String response) {
                            // nothing;
                        }

                        @Override
                        public void onError(int errorCode, Throwable throwable) {
                            ErrorReporter.report(throwable);
                            ActionRecorder.record(context.getApplicationContext(),
                                    getSuggestionId().toString(),
                                    2);

                        }
                    });
        }
    }

    /**
     * A missing rule, a rule without a type, type 1 and any unknown type are all valid. Types 2
     * and 3 compare the rule's package and version code with the installed apps.
     */
    public boolean isValid(Context context) {
        if (this.validationRule == null) {
            return true;
        }
        if (this.validationRule.getType() == null) {
            return true;
        }
        switch (validationRule.getType()) {
            case 1:
                return true;
            // Type 2 is valid only when the package is installed at or above the rule's version,
            // or at any version when the rule gives none. Example: rule version 10 with 12
            // installed gives true; 8 installed or the package absent gives false.
            case 2:
                if (validationRule.getPackageName() == null) {
                    return true;
                }
                // Scans every installed app and matches the package name exactly.
                final PackageManager packageManager = context.getPackageManager();
                //get a list of installed apps.
                List<ApplicationInfo> packages =
                        packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo packageInfo : packages) {
                    if (validationRule.getPackageName().equals(packageInfo.packageName)) {
                        try {
                            if (validationRule.getVersionCode() == null) {
                                return true;
                            }
                            final int versionCode = packageManager.getPackageInfo(packageInfo.packageName, 0).versionCode;
                            if (versionCode >= this.validationRule.getVersionCode()) {
                                return true;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            // A package that can't be looked up is reported and the scan
                            // continues, so the result is false unless a later entry matches and
                            // passes.
                            ErrorReporter.reportWithTag("AppSuggestion", e);
                        }

                    }
                }
                return false;
            // Type 3 is the reverse: valid when the package is absent or installed below the
            // rule's version. Example: rule version 10 with 8 installed gives true and 12 gives
            // false; a null or -1 rule version makes any installed copy invalid.
            case 3:
                // Type 3 with no package name has no package to find, so it is valid.
                if (validationRule.getPackageName() == null) {
                    return true;
                }
                final PackageManager packageManager1 = context.getPackageManager();
                //get a list of installed apps.
                List<ApplicationInfo> packages1 =
                        packageManager1.getInstalledApplications(PackageManager.GET_META_DATA);
                for (ApplicationInfo packageInfo : packages1) {
                    if (validationRule.getPackageName().equals(packageInfo.packageName)) {
                        try {

                            if (validationRule.getVersionCode() == null || validationRule.getVersionCode().intValue()==-1) {
                                return false;
                            }

                            final int versionCode = packageManager1.getPackageInfo(packageInfo.packageName, 0).versionCode;
                            if (versionCode < this.validationRule.getVersionCode()) {
                                return true;
                            }
                        } catch (PackageManager.NameNotFoundException e) {
                            ErrorReporter.reportWithTag("AppSuggestion", e);
                            // A matched package that can't be looked up counts as absent, so the
                            // suggestion is valid.
                            return true;
                        }
                        // Installed at or above the rule's version, so the suggestion is invalid.
                        return false;
                    }
                }
                return true;
        }
        return true;
    }

    /**
     * Each subclass supplies the request type sent in every ActionRequest alongside the action
     * code.
     */
    abstract int getRequestType();
}
