package ir.tapsell.sdk;

/**
 * Told when an ad's show finishes, and whether it was watched to the end.
 */
public interface TapsellRewardListener {

    /**
     * completed false means the show ended before the ad did.
     */
    void onAdShowFinished(TapsellAd ad, boolean completed);
}
