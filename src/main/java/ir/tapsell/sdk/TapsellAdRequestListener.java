package ir.tapsell.sdk;

/**
 * Answers an ad request for a zone.
 */
public interface TapsellAdRequestListener {

    /**
     * Reaches only the listener subscribed for the ad's zone.
     */
    void onAdAvailable(TapsellAd ad);

    void onExpiring(TapsellAd ad);

    void onNoAdAvailable();

    void onNoNetwork();

    void onError(String message);
}
