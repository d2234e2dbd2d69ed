package info.mobile100.simmap.di;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;

import dagger.Component;

import info.mobile100.simmap.activities.MainActivity;
import info.mobile100.simmap.activities.MobileLoginActivity;
import info.mobile100.simmap.activities.SplashActivity;
import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.device.ConnectivityHelper;
import info.mobile100.simmap.device.LocationHelper;
import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.fragments.MainFragment;
import info.mobile100.simmap.fragments.MobileConfirmFragment;
import info.mobile100.simmap.fragments.MobileLoginFragment;
import info.mobile100.simmap.fragments.SearchAddressFragment;
import info.mobile100.simmap.fragments.SearchCellphoneFragment;
import info.mobile100.simmap.network.api.client.NetworkCallHandler;
import info.mobile100.simmap.services.SimmapJobService;

import javax.inject.Singleton;

/**
 * The application's one component; SimMapApplication hands it out as the main, app and helper
 * component.
 */
@Singleton
@Component(modules = AppModule.class)
public interface MainComponent {

    void inject(SplashActivity activity);

    void inject(MobileLoginActivity activity);

    void inject(MainActivity activity);

    void inject(MainFragment fragment);

    void inject(MobileLoginFragment fragment);

    void inject(MobileConfirmFragment fragment);

    void inject(SearchAddressFragment fragment);

    void inject(SearchCellphoneFragment fragment);

    /**
     * NetworkCallHandler injects itself, so the component must already be set on the application
     * when it is provided.
     */
    void inject(NetworkCallHandler handler);

    /**
     * The system creates the service, so it injects itself in onStartJob.
     */
    void inject(SimmapJobService service);

    Context context();

    /**
     * Same singleton store as getPreferenceStore.
     */
    PreferenceStore preferenceStore();

    PreferenceStore getPreferenceStore();

    AppHelper appHelper();

    ConnectivityHelper connectivityHelper();

    /**
     * Each call builds a new LocationHelper, since it is not a singleton.
     */
    LocationHelper getLocationHelper();

    /**
     * Used to schedule SimmapJobService.
     */
    FirebaseJobDispatcher getJobDispatcher();
}
