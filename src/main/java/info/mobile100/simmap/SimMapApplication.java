package info.mobile100.simmap;

import android.app.Application;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.parse.Parse;

import info.mobile100.simmap.di.AppModule;
import info.mobile100.simmap.di.DaggerMainComponent;
import info.mobile100.simmap.di.MainComponent;

/**
 * Builds the app's component, starts Parse from the settings and holds the shared interstitial ad
 * that the search screens show after a search.
 */
public class SimMapApplication extends Application {

    public InterstitialAd interstitialAd;
    private MainComponent mainComponent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before Parse starts and before anything is provided. AppHelper, AuthInterceptor and
        // NetworkCallHandler read this component back from the application.
        mainComponent = DaggerMainComponent.builder().appModule(new AppModule(this)).build();
        Parse.initialize(new Parse.Configuration.Builder(this)
                .applicationId(getString(R.string.parse_app_id))
                .server(getString(R.string.parse_server_url))
                .build());
    }

    public MainComponent getMainComponent() {
        return mainComponent;
    }

    /**
     * Same component as getMainComponent and getHelperComponent.
     */
    public MainComponent getAppComponent() {
        return mainComponent;
    }

    public MainComponent getHelperComponent() {
        return mainComponent;
    }

    public void createInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
    }

    /**
     * Call createInterstitialAd first. Until then interstitialAd is null and this throws.
     */
    public void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Shows the ad only once it has loaded; otherwise the search goes on without one. */
    public void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}
