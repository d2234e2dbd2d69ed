package ir.tapsell.sdk.network.suggestion.model;

import java.io.Serializable;

/**
 * Gson-mapped tracker. Action type 1 tracks the install of the suggested package.
 */
public class Tracker implements Serializable {

    @com.google.gson.annotations.SerializedName("actionType")
    private Integer actionType;

    /**
     * Null when the JSON had no actionType.
     */
    public Integer getActionType() {
        return actionType;
    }
}
