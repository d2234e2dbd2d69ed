package ir.tapsell.sdk;

/**
 * Delivers ad events to the listeners the app subscribed per zone, and to the reward listener.
 */
public interface DirectAdService {

    boolean needsDirectAdCaching();

    void setDirectAdRewardCallback(TapsellRewardListener rewardListener);

    void subscribeDirectAdRequestCallbacks(String zoneId, TapsellAdRequestListener listener);

    void subscribeDirectAdShowCallbacks(String zoneId, TapsellAdShowListener listener);

    void removeZoneListenerAfterDirectAdShowingWasCalled(String zoneId);

    /**
     * Zone-keyed events go to the request listener of that zone.
     */
    void onDirectAdAvailable(String zoneId, TapsellAd ad);

    void onDirectAdExpiring(String zoneId, TapsellAd ad);

    void onDirectNoAdAvailable(String zoneId);

    void onDirectNoNetwork(String zoneId);

    void onDirectError(String zoneId, String message);

    /**
     * The first argument of opened and closed is an ad id, not a zone id.
     */
    void onDirectAdOpened(String adId, TapsellAd ad);

    void onDirectAdClosed(String adId, TapsellAd ad);

    void onDirectAdShowFinished(String zoneId, TapsellAd ad, boolean completed);
}
