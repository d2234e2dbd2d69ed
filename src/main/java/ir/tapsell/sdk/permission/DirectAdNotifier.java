/*
 * Forwards ad lifecycle events (available, opened, closed, show finished, expiring, no ad, no
 * network, error) to the DirectAdService from TapsellInjector. Event methods post their work to a
 * main-looper Handler, so listeners run on the UI thread in posting order whatever thread calls
 * them. The subscribe and reward-listener methods instead call the service directly on the
 * caller's thread. When the service reports that it needs direct-ad caching, available ads are
 * added to AdCacheManager, and finished or expiring ads are removed from it before the service is
 * told. One lazily created instance is shared.
 */
package ir.tapsell.sdk.permission;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import ir.tapsell.sdk.AdCacheManager;
import ir.tapsell.sdk.DirectAdService;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdShowListener;
import ir.tapsell.sdk.TapsellInjector;
import ir.tapsell.sdk.TapsellRewardListener;
import ir.tapsell.sdk.logging.ErrorReporter;
import ir.tapsell.sdk.log.DebugLogger;

import java.util.concurrent.Semaphore;

public final class DirectAdNotifier {

    /**
     * May be null; each method checks it before use, so a null service turns every call into a
     * no-op.
     */
    private final DirectAdService directAdService;
    /**
     * Bound to the main looper, so posted runnables execute on the UI thread regardless of the
     * calling thread.
     */
    private final Handler mainHandler;

    private static DirectAdNotifier instance;
    private static final Semaphore lock = new Semaphore(1);

    public static DirectAdNotifier getInstance() {
        if (instance == null) {
            try {
                lock.acquire();
            } catch (Throwable t) {
                ErrorReporter.report(t);
            }
            if (instance == null) {
                instance = new DirectAdNotifier();
            }
            lock.release();
        }
        return instance;
    }

    /**
     * Private, so instances come only from getInstance; the service is resolved once here and kept
     * for the life of the process.
     */
    private DirectAdNotifier() {
        this.directAdService = new TapsellInjector().getDirectCommunicationService();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The context argument is not read, and the event is keyed by the ad's id, whereas
     * show-finished and expiring events pass the ad's zone id.
     */
    public void notifyAdClosed(final Context context, final TapsellAd ad) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (directAdService != null)
                    directAdService.onDirectAdClosed(ad.getId(), ad);
            }
        });

    }

    /**
     * The finished ad leaves the cache before onDirectAdShowFinished runs, so the listener never
     * sees it still cached; the completed flag is passed through unchanged.
     */
    public void notifyAdShowFinished(final Context context, final TapsellAd ad,
                                     final boolean completed) {
        DebugLogger.log("notifyOnAdShowFinished");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (directAdService != null) {
                    if (directAdService.needsDirectAdCaching()) {
                        AdCacheManager.removeAd(ad);
                    }
                    directAdService.onDirectAdShowFinished(ad.getZoneId(), ad, completed);
                }
            }
        });

    }

    public void notifyAdOpened(final TapsellAd ad) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (directAdService != null)
                    directAdService.onDirectAdOpened(ad.getId(), ad);
            }
        });

    }

    /**
     * Runs synchronously on the caller's thread, unlike the posted notify methods.
     */
    public void setRewardListener(TapsellRewardListener rewardListener) {
        if (directAdService != null)
            directAdService.setDirectAdRewardCallback(rewardListener);
    }

    public void removeZoneListener(final String zoneId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (directAdService != null)
                    directAdService.removeZoneListenerAfterDirectAdShowingWasCalled(zoneId);
            }
        });
    }

    /**
     * When caching is on, the ad is cached before onDirectAdAvailable runs, so a listener that
     * looks it up in AdCacheManager during the callback finds it.
     */
    public void notifyAdAvailable(final String zoneId, final TapsellAd ad) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (directAdService != null) {
                    if (directAdService.needsDirectAdCaching()) {
                        AdCacheManager.addAd(ad);
                    }
                    directAdService.onDirectAdAvailable(zoneId, ad);
                }
            }
        });
    }

    /**
     * Subscription is immediate rather than posted, so a listener subscribed before an already
     * posted event is dispatched is in place when that event runs.
     */
    public void subscribeRequestCallbacks(final String zoneId,
                                          final TapsellAdRequestListener adRequestCallback) {
        if (directAdService != null)
            directAdService.subscribeDirectAdRequestCallbacks(zoneId, adRequestCallback);
    }

    public void subscribeShowCallbacks(final String zoneId,
                                       final TapsellAdShowListener adShowCallback) {
        if (directAdService != null)
            directAdService.subscribeDirectAdShowCallbacks(zoneId, adShowCallback);
    }

    public void notifyError(final String zoneId, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (directAdService != null)
                    directAdService.onDirectError(zoneId, msg);
            }
        });
    }

    public void notifyNoAdAvailable(final String zoneId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (directAdService != null)
                    directAdService.onDirectNoAdAvailable(zoneId);
            }
        });
    }

    /**
     * Mirrors notifyAdShowFinished: the ad leaves the cache first, then the service is told under
     * ad.getZoneId().
     */
    public void notifyAdExpiring(final String zoneId, final TapsellAd ad) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (directAdService != null) {
                    if (directAdService.needsDirectAdCaching()) {
                        AdCacheManager.removeAd(ad);
                    }
                    directAdService.onDirectAdExpiring(ad.getZoneId(), ad);
                }
            }
        });
    }

    public void notifyNoNetwork(final String zoneId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (directAdService != null)
                    directAdService.onDirectNoNetwork(zoneId);
            }
        });
    }

}
