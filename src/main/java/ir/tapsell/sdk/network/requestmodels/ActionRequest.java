package ir.tapsell.sdk.network.requestmodels;

import java.util.UUID;

/**
 * Report of one action (5 filled, 2 doing, 4 done) on a suggestion, sent as JSON.
 */
public class ActionRequest {

    /**
     * Gson writes the UUID as its hyphenated text form.
     */
    @com.google.gson.annotations.SerializedName("suggestionId")
    private UUID suggestionId;

    @com.google.gson.annotations.SerializedName("actionType")
    private int actionType;

    @com.google.gson.annotations.SerializedName("requestType")
    private int requestType;

    /**
     * actionType takes the codes in the class comment; requestType is sent as given.
     */
    public ActionRequest(UUID suggestionId, int actionType, int requestType) {
        this.suggestionId = suggestionId;
        this.actionType = actionType;
        this.requestType = requestType;
    }
}
