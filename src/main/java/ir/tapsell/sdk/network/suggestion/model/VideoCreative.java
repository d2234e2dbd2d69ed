/*
 * Holds a video ad's JSON-mapped call-to-action, skip, vibration and VAST tracking data, and
 * checks whether its call-to-action is complete.
 */
package ir.tapsell.sdk.network.suggestion.model;

import java.io.Serializable;
import java.util.List;

public class VideoCreative extends Creative implements Serializable {

    @com.google.gson.annotations.SerializedName("ctaType")
    private Integer ctaType;

    @com.google.gson.annotations.SerializedName("ctaUrl")
    private String ctaUrl;

    @com.google.gson.annotations.SerializedName("action")
    private SuggestionAction action;

    @com.google.gson.annotations.SerializedName("skipStartPercentage")
    private SkipStartPercentage skipStartPercentage;

    @com.google.gson.annotations.SerializedName("vibrationPatterns")
    private List<VibrationPattern> vibrationPatterns;

    @com.google.gson.annotations.SerializedName("vastTrackingData")
    private VastTrackingData vastTrackingData;

    public SuggestionAction getAction() {
        return action;
    }

    public SkipStartPercentage getSkipStartPercentage() {
        return skipStartPercentage;
    }

    public String getCtaUrl() {
        return ctaUrl;
    }

    public Integer getCtaType() {
        return ctaType;
    }

    /**
     * A null ctaType fails. Types 1 and 3 need an action, a ctaUrl, an action type of exactly 1
     * and an action URL; type 2 needs only a ctaUrl; every other type fails. Example: ctaType 3
     * with a ctaUrl and an action of type 2 returns false.
     */
    public boolean isValid() {
        if (ctaType == null) {
            return false;
        }
        if (ctaType.intValue() == 3 ||
                ctaType.intValue() == 1) {
            if (action != null && ctaUrl != null) {
                if (action.getType() == null) {
                    return false;
                }
                if (action.getType().intValue() == 1) {
                    if (action.getActionUrl() != null) {
                        return true;
                    } else {
                        return false;
                    }
                }
                return false;
            }
            return false;
        } else if (ctaType.intValue() == 2) {
            if (ctaUrl != null) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    public List<VibrationPattern> getVibrationPatterns() {
        return vibrationPatterns;
    }

    public VastTrackingData getVastTrackingData() {
        return vastTrackingData;
    }
}
