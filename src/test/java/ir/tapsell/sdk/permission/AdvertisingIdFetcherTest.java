/*
 * Checks that the SDK keeps the first advertising id it fetches. After the first fetch, the stored
 * id matches the client's id and the limit-ad-tracking flag is stored. After the client's id
 * changes, a second fetch leaves the stored id as it was.
 */
package ir.tapsell.sdk.permission;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import info.mobile100.simmap.Phone;
import ir.tapsell.sdk.SdkStorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdvertisingIdFetcherTest {
    @Test
    public void advertisingIdIsStoredOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences sdk = context.getSharedPreferences("tapsell_sdk", Context.MODE_PRIVATE);
        AdvertisingIdFetcher.fetchAdvertisingId(context);
        // The fetch's result appears in the tapsell_sdk preferences only some time after the call,
        // so the test waits for the limitAdTrackingEnabled key.
        assertTrue(Phone.waitFor(() -> sdk.contains("limitAdTrackingEnabled")));
        String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        assertEquals(id, SdkStorage.getInstance().getAdvertisingId(context));
        // The client always reports tracking as not limited, so the default true would show up if
        // the flag had not been written.
        assertFalse(sdk.getBoolean("limitAdTrackingEnabled", true));

        // The user resets the device's id: the stored one stays.
        context.getSharedPreferences("advertising_id_client", Context.MODE_PRIVATE).edit().clear().commit();
        // Clearing the client's preferences makes getAdvertisingIdInfo draw a new random UUID, so
        // the ids now differ.
        assertNotEquals(id, AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
        AdvertisingIdFetcher.fetchAdvertisingId(context);
        // This time there is no new key to wait for, so a fixed pause gives any write by the
        // second fetch time to land.
        Thread.sleep(300);
        assertEquals(id, SdkStorage.getInstance().getAdvertisingId(context));
    }
}
