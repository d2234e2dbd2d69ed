/*
 * Holds a video creative's action as mapped from JSON: a target URL and a numeric type, which
 * VideoCreative.isValid requires to be 1.
 */
package ir.tapsell.sdk.network.suggestion.model;

import java.io.Serializable;

public class SuggestionAction implements Serializable {

    @com.google.gson.annotations.SerializedName("actionUrl")
    private String actionUrl;

    @com.google.gson.annotations.SerializedName("type")
    private Integer type;

    public String getActionUrl() {
        return actionUrl;
    }

    public Integer getType() {
        return type;
    }
}
