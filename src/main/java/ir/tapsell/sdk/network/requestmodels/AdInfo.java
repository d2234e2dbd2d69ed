/*
 * Holds, fixed at construction, the advertising id and the limit-ad-tracking flag that
 * AdInfoFetcher reads from Google Play services, and hands both out through getters.
 */
package ir.tapsell.sdk.network.requestmodels;

/**
 * The device's advertising id and its limit-ad-tracking flag.
 */
public class AdInfo {

    private final String advertisingId;
    private final boolean limitAdTrackingEnabled;

    public AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
        this.advertisingId = advertisingId;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public boolean getLimitAdTrackingEnabled() {
        return limitAdTrackingEnabled;
    }
}
