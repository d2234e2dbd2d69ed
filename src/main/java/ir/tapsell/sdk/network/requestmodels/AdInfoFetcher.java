package ir.tapsell.sdk.network.requestmodels;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Reads the advertising id from Google Play services. Blocks, so it runs off the main thread.
 */
public class AdInfoFetcher {

    public static AdInfo getAdInfo(Context context) throws Exception {
        // Throws rather than returning null when Play services cannot answer; callers must catch
        // Exception.
        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        return new AdInfo(info.getId(), info.isLimitAdTrackingEnabled());
    }
}
