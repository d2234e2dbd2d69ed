package info.mobile100.simmap.di;

import android.content.Context;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.securepreferences.SecurePreferences;

import dagger.Module;
import dagger.Provides;

import info.mobile100.simmap.R;
import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.device.ConnectivityHelper;
import info.mobile100.simmap.device.GeocoderWrapper;
import info.mobile100.simmap.device.LocationHelper;
import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.device.RsaCipher;
import info.mobile100.simmap.network.api.SimMapApi;
import info.mobile100.simmap.network.api.client.NetworkCallHandler;
import info.mobile100.simmap.network.interceptor.AuthInterceptor;

import java.util.Locale;

import javax.inject.Singleton;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Provides the app's shared objects from the application context. Several of them (AppHelper,
 * AuthInterceptor, NetworkCallHandler) reach back into the component from their constructors, so
 * the component must be set on the application before anything is provided.
 */
@Module
public class AppModule {

    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    /**
     * The context given to the module, which SimMapApplication passes as itself.
     */
    @Provides
    Context provideContext() {
        return context;
    }

    @Provides
    @Singleton
    SecurePreferences provideSecurePreferences(Context context) {
        return new SecurePreferences(context);
    }

    @Provides
    @Singleton
    Gson provideGson() {
        return new Gson();
    }

    @Provides
    @Singleton
    PreferenceStore providePreferenceStore(SecurePreferences securePreferences, Gson gson) {
        return new PreferenceStore(securePreferences, gson);
    }

    /** One instance, so one DownloadReceiver is registered for the app. */
    @Provides
    @Singleton
    AppHelper provideAppHelper(Context context) {
        return new AppHelper(context);
    }

    @Provides
    @Singleton
    ConnectivityHelper provideConnectivityHelper(Context context) {
        return new ConnectivityHelper(context);
    }

    /**
     * Not a singleton: each injection gets a new LocationHelper.
     */
    @Provides
    LocationHelper provideLocationHelper(Context context) {
        return new LocationHelper(context);
    }

    @Provides
    GeocoderWrapper provideGeocoderWrapper(Context context) {
        // Addresses are looked up with the Persian ("fa") locale.
        return new GeocoderWrapper(context, new Locale("fa"));
    }

    @Provides
    @Singleton
    OkHttpClient provideOkHttpClient(Context context) {
        // Every call through this client passes AuthInterceptor, which turns error statuses into
        // ApiErrorException.
        return new OkHttpClient.Builder()
                .addInterceptor(new AuthInterceptor(context))
                .build();
    }

    @Provides
    @Singleton
    SimMapApi provideSimMapApi(Context context, OkHttpClient client, Gson gson) {
        // Retrofit rejects a base URL that does not end in "/", so the string resource must keep
        // the trailing slash.
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.server_base_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
                .create(SimMapApi.class);
    }

    @Provides
    @Singleton
    NetworkCallHandler provideNetworkCallHandler(Context context) {
        return new NetworkCallHandler(context);
    }

    /**
     * Not a singleton: the key is parsed again for each injection.
     */
    @Provides
    RsaCipher provideRsaCipher(Context context) {
        RsaCipher rsaCipher = new RsaCipher();
        try {
            rsaCipher.setPublicKey(RsaCipher.loadPublicKey(context.getString(R.string.rsa_public_key)));
        } catch (Exception e) {
            // A key that does not parse fails the injection outright, so no cipher is handed out
            // without a key.
            throw new IllegalStateException(e);
        }
        return rsaCipher;
    }

    @Provides
    @Singleton
    FirebaseAnalytics provideFirebaseAnalytics(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    @Provides
    @Singleton
    FirebaseJobDispatcher provideJobDispatcher(Context context) {
        // Jobs are scheduled through Google Play services.
        return new FirebaseJobDispatcher(new GooglePlayDriver(context));
    }
}
