package ir.tapsell.sdk;

/**
 * Follows the showing of a zone's ad.
 */
public interface TapsellAdShowListener {

    /**
     * The listener is found through the ad's zone id.
     */
    void onOpened(TapsellAd ad);

    void onClosed(TapsellAd ad);
}
