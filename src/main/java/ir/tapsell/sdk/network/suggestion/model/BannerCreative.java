/*
 * Holds the JSON-mapped fields of a banner creative and decides whether it has enough data to be
 * shown.
 */
package ir.tapsell.sdk.network.suggestion.model;

import java.io.Serializable;
import java.util.List;

public abstract class BannerCreative extends Creative implements Serializable{

    @com.google.gson.annotations.SerializedName("iconUrl")
    private String iconUrl;

    @com.google.gson.annotations.SerializedName("callToActionUrl")
    private String callToActionUrl;

    @com.google.gson.annotations.SerializedName("callToActionText")
    private String callToActionText;

    @com.google.gson.annotations.SerializedName("creativeType")
    private int creativeType;

    @com.google.gson.annotations.SerializedName("rate")
    private Double rate;

    @com.google.gson.annotations.SerializedName("thirdPartyTrackingUrls")
    private List<String> thirdPartyTrackingUrls;

    /**
     * Needs an icon URL, call-to-action text and call-to-action URL. After that, type 2 is valid
     * as is, type 1 only with a rate, and any other type fails, including a missing creativeType,
     * which stays 0. Example: type 1 with all three fields but no rate returns false.
     */
    public boolean isValid(){
        if(iconUrl == null || callToActionText == null || callToActionUrl == null){
            return false;
        }
        if(creativeType == 2){
            return true;
        }
        if(creativeType == 1 && rate != null){
            return true;
        }
        return false;
    }

    public String getCallToActionUrl() {
        return callToActionUrl;
    }

    public String getCallToActionText() {
        return callToActionText;
    }

    public List<String> getThirdPartyTrackingUrls() {
        return thirdPartyTrackingUrls;
    }

    public Double getRate() {
        return rate;
    }
}
