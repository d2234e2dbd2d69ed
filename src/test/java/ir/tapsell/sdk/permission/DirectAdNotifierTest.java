/*
 * Drives DirectAdNotifier through one run of ad events for two zones. It checks which listener
 * calls come out, in what order, and which ads AdCacheManager's private ads map holds. Every
 * listener appends a string to one shared list. Each check comes after the main looper is idled,
 * so events queued on it have been delivered.
 */
package ir.tapsell.sdk.permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ir.tapsell.sdk.AdCacheManager;
import ir.tapsell.sdk.TapsellAd;
import ir.tapsell.sdk.TapsellAdRequestListener;
import ir.tapsell.sdk.TapsellAdShowListener;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DirectAdNotifierTest {
    /**
     * Shared by all listeners built here, so its order is the arrival order of calls across both
     * zones and the reward listener.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Prefixes each entry with the zone the listener was subscribed under, giving entries such as
     * "z2 error timeout".
     */
    private TapsellAdRequestListener requestListener(String zone) {
        return new TapsellAdRequestListener() {
            public void onAdAvailable(TapsellAd ad) {
                events.add(zone + " available " + ad.getId());
            }

            public void onExpiring(TapsellAd ad) {
                events.add(zone + " expiring " + ad.getId());
            }

            public void onNoAdAvailable() {
                events.add(zone + " no ad");
            }

            public void onNoNetwork() {
                events.add(zone + " no network");
            }

            public void onError(String message) {
                events.add(zone + " error " + message);
            }
        };
    }

    @SuppressWarnings("unchecked")
    private static Map<String, TapsellAd> cache() throws Exception {
        // ads is a static field, so get(null) reads it without an instance; the test treats its
        // keys as ad ids.
        Field ads = AdCacheManager.class.getDeclaredField("ads");
        ads.setAccessible(true);
        return (Map<String, TapsellAd>) ads.get(null);
    }

    @Test
    public void eventsReachTheZonesListenersAndTheCache() throws Exception {
        DirectAdNotifier notifier = DirectAdNotifier.getInstance();
        notifier.subscribeRequestCallbacks("z1", requestListener("z1"));
        notifier.subscribeRequestCallbacks("z2", requestListener("z2"));
        notifier.subscribeShowCallbacks("z1", new TapsellAdShowListener() {
            public void onOpened(TapsellAd ad) {
                events.add("z1 opened " + ad.getId());
            }

            public void onClosed(TapsellAd ad) {
                events.add("z1 closed " + ad.getId());
            }
        });
        // The reward listener is set once on the notifier rather than per zone, so its entries
        // carry no zone name.
        notifier.setRewardListener((ad, completed) -> events.add("finished " + ad.getId() + " " + completed));
        TapsellAd a = new TapsellAd("a", "z1"), b = new TapsellAd("b", "z1"), c = new TapsellAd("c", "z2");

        notifier.notifyAdAvailable("z1", a);
        notifier.notifyAdAvailable("z1", b);
        notifier.notifyAdAvailable("z2", c);
        shadowOf(getMainLooper()).idle();
        // The keys are passed through a TreeSet so the check does not depend on the map's
        // iteration order.
        assertEquals(List.of("a", "b", "c"), new ArrayList<>(new java.util.TreeSet<>(cache().keySet())));
        notifier.notifyAdExpiring("z1", b);
        notifier.notifyAdOpened(a);
        notifier.notifyAdClosed(RuntimeEnvironment.getApplication(), a);
        notifier.notifyAdShowFinished(RuntimeEnvironment.getApplication(), a, true);
        notifier.notifyError("z2", "timeout");
        notifier.notifyNoAdAvailable("z2");
        notifier.notifyNoNetwork("z1");
        notifier.removeZoneListener("z1");
        // z1's listener is gone by now, so this event adds nothing: the expected list ends with
        // "z1 no network".
        notifier.notifyNoAdAvailable("z1");
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("z1 available a", "z1 available b", "z2 available c", "z1 expiring b",
                "z1 opened a", "z1 closed a", "finished a true", "z2 error timeout", "z2 no ad", "z1 no network"), events);
        // Of the three cached ads, only c, the z2 ad, is left after the z1 events and the removal
        // of z1's listener.
        assertEquals(List.of("c"), new ArrayList<>(cache().keySet()));
    }
}
