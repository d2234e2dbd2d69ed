package ir.tapsell.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The available ads, by id, kept while they can be shown.
 */
public class AdCacheManager {

    /**
     * Concurrent map, so ads may be added and removed from any thread.
     */
    private static final Map<String, TapsellAd> ads = new ConcurrentHashMap<>();

    public static void addAd(TapsellAd ad) {
        // A later ad with the same id replaces the earlier one.
        ads.put(ad.getId(), ad);
    }

    public static void removeAd(TapsellAd ad) {
        ads.remove(ad.getId());
    }
}
