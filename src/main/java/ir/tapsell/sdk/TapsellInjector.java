package ir.tapsell.sdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates the SDK's services.
 */
public class TapsellInjector {

    /**
     * Static, so every injector hands out the same service.
     */
    private static DirectAdService directAdService;

    public synchronized DirectAdService getDirectCommunicationService() {
        // Created on the first call.
        if (directAdService == null) {
            directAdService = new ListenerDirectAdService();
        }
        return directAdService;
    }

    /**
     * Holds the listeners by zone. Opened and closed events find the zone through the ad.
     */
    private static class ListenerDirectAdService implements DirectAdService {
        private final Map<String, TapsellAdRequestListener> requestListeners = new ConcurrentHashMap<>();
        private final Map<String, TapsellAdShowListener> showListeners = new ConcurrentHashMap<>();
        /**
         * One reward listener for all zones. A later set replaces it.
         */
        private TapsellRewardListener rewardListener;

        public boolean needsDirectAdCaching() {
            return true;
        }

        public void setDirectAdRewardCallback(TapsellRewardListener rewardListener) {
            this.rewardListener = rewardListener;
        }

        public void subscribeDirectAdRequestCallbacks(String zoneId, TapsellAdRequestListener listener) {
            // One listener per zone. Subscribing again replaces it, and a null zone or listener
            // throws NullPointerException.
            requestListeners.put(zoneId, listener);
        }

        public void subscribeDirectAdShowCallbacks(String zoneId, TapsellAdShowListener listener) {
            showListeners.put(zoneId, listener);
        }

        public void removeZoneListenerAfterDirectAdShowingWasCalled(String zoneId) {
            // Only the request listener goes. The show listener stays for the opened and closed
            // events.
            requestListeners.remove(zoneId);
        }

        public void onDirectAdAvailable(String zoneId, TapsellAd ad) {
            // Events for a zone with no listener are dropped.
            TapsellAdRequestListener listener = requestListeners.get(zoneId);
            if (listener != null) {
                listener.onAdAvailable(ad);
            }
        }

        public void onDirectAdExpiring(String zoneId, TapsellAd ad) {
            TapsellAdRequestListener listener = requestListeners.get(zoneId);
            if (listener != null) {
                listener.onExpiring(ad);
            }
        }

        public void onDirectNoAdAvailable(String zoneId) {
            TapsellAdRequestListener listener = requestListeners.get(zoneId);
            if (listener != null) {
                listener.onNoAdAvailable();
            }
        }

        public void onDirectNoNetwork(String zoneId) {
            TapsellAdRequestListener listener = requestListeners.get(zoneId);
            if (listener != null) {
                listener.onNoNetwork();
            }
        }

        public void onDirectError(String zoneId, String message) {
            TapsellAdRequestListener listener = requestListeners.get(zoneId);
            if (listener != null) {
                listener.onError(message);
            }
        }

        public void onDirectAdOpened(String adId, TapsellAd ad) {
            // adId is not used. The zone comes from the ad, and a null zone id throws
            // NullPointerException.
            TapsellAdShowListener listener = showListeners.get(ad.getZoneId());
            if (listener != null) {
                listener.onOpened(ad);
            }
        }

        public void onDirectAdClosed(String adId, TapsellAd ad) {
            TapsellAdShowListener listener = showListeners.get(ad.getZoneId());
            if (listener != null) {
                listener.onClosed(ad);
            }
        }

        public void onDirectAdShowFinished(String zoneId, TapsellAd ad, boolean completed) {
            // The reward event is not per zone. It goes to the single reward listener, if one is
            // set.
            if (rewardListener != null) {
                rewardListener.onAdShowFinished(ad, completed);
            }
        }
    }
}
