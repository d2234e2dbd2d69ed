/*
 * Gson model of the configuration the server returns: search switches, payment and text content,
 * an update interval, a trial flag, a logo URL and nested version data in AppVersionInfo. Gson
 * sets only the keys present in the JSON, so a missing boolean stays false, a missing long stays 0
 * and a missing string or object stays null.
 */
package info.mobile100.simmap.network.api.response;

import com.google.gson.annotations.SerializedName;

import info.mobile100.simmap.network.model.AppVersionInfo;

public class AppConfigResponse {

    @SerializedName("message")
    String message;

    @SerializedName("cellphone_search")
    boolean cellphoneSearch;

    /**
     * addressSearch, paymentGateway, message and updateCellLocationInterval are read from JSON but
     * have no getter here, so only code in this package can reach them.
     */
    @SerializedName("address_search")
    boolean addressSearch;

    @SerializedName("payment_gateway")
    String paymentGateway;

    @SerializedName("about_simmap_text")
    String aboutSimmapText;

    /**
     * The unit of this interval is not set by this class.
     */
    @SerializedName("update_cell_location_interval")
    long updateCellLocationInterval;

    @SerializedName("allow_use_trial_version")
    boolean allowUseTrialVersion;

    @SerializedName("app_data")
    AppVersionInfo appData;

    @SerializedName("app_logo_url")
    String appLogoUrl;

    @SerializedName("main_payment_dialog_text")
    String mainPaymentDialogText;

    @SerializedName("app_intro_text")
    String appIntroText;

    public String getAppIntroText() {
        return appIntroText;
    }

    public String getMainPaymentDialogText() {
        return mainPaymentDialogText;
    }

    public boolean isAllowUseTrialVersion() {
        return allowUseTrialVersion;
    }

    public String getAppLogoUrl() {
        return appLogoUrl;
    }

    public String getAboutSimmapText() {
        return aboutSimmapText;
    }

    public boolean isCellphoneSearch() {
        return cellphoneSearch;
    }

    public AppVersionInfo getAppData() {
        return appData;
    }
}
