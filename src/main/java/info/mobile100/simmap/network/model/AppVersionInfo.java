package info.mobile100.simmap.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * Update links and version codes from the config's "app_data".
 */
public class AppVersionInfo {

    /**
     * Both links stay null when their keys are absent.
     */
    @SerializedName("app_update_url")
    String appUpdateUrl;

    @SerializedName("play_service_update_url")
    String playServiceUpdateUrl;

    /**
     * Version codes stay 0 when the key is absent, since Gson leaves the int default.
     */
    @SerializedName("recommended_version_code")
    int recommendedVersionCode;

    @SerializedName("min_supported_version_code")
    int minSupportedVersionCode;

    public String getAppUpdateUrl() {
        return appUpdateUrl;
    }

    public String getPlayServiceUpdateUrl() {
        return playServiceUpdateUrl;
    }

    public int getRecommendedVersionCode() {
        return recommendedVersionCode;
    }

    public int getMinSupportedVersionCode() {
        return minSupportedVersionCode;
    }
}
