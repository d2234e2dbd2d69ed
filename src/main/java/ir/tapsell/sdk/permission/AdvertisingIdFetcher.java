/*
 * Looks up the advertising id already kept in SdkStorage and, only when none is stored, starts a
 * new background thread that fetches it through AdInfoFetcher and saves it with the
 * limit-ad-tracking flag. Once a non-null id is stored, later calls skip the fetch.
 */
package ir.tapsell.sdk.permission;

import android.content.Context;

import ir.tapsell.sdk.SdkStorage;
import ir.tapsell.sdk.network.requestmodels.AdInfo;
import ir.tapsell.sdk.network.requestmodels.AdInfoFetcher;

public class AdvertisingIdFetcher {

    public static void fetchAdvertisingId(final Context context) {
        String storedAdId = SdkStorage.getInstance().getAdvertisingId(context);
        if (storedAdId == null) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        AdInfo adInfo = AdInfoFetcher.getAdInfo(context);
                        // Both values are written only when an id actually came back, so a failed
                        // or empty fetch leaves storage untouched and the next call tries again;
                        // any error thrown during the fetch is swallowed.
                        if (adInfo != null && adInfo.getAdvertisingId() != null) {
                            SdkStorage.getInstance().setAdvertisingId(context, adInfo.getAdvertisingId());
                            SdkStorage.getInstance().setLimitAdTrackingEnabled(context, adInfo.getLimitAdTrackingEnabled());
                        }
                    } catch (Throwable t) {
                    }
                }
            }).start();
        }
    }

}
