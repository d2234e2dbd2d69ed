package info.mobile100.simmap.fragments;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.MembersInjector;

import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.device.GeocoderWrapper;
import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.device.RsaCipher;
import info.mobile100.simmap.network.api.SimMapApi;
import info.mobile100.simmap.network.api.client.NetworkCallHandler;

import javax.inject.Provider;

/**
 * Fills seven fields of SearchAddressFragment; field names differ from their types, such as
 * serviceFactory holding a PreferenceStore and appConfig a GeocoderWrapper.
 */
public final class SearchAddressFragmentMembersInjector implements MembersInjector<SearchAddressFragment> {
  private Provider<NetworkCallHandler> handlerProvider;

  private Provider<SimMapApi> apiProvider;

  private Provider<PreferenceStore> repositoryProvider;

  private Provider<AppHelper> settingsProvider;

  private Provider<FirebaseAnalytics> analyticsProvider;

  private Provider<RsaCipher> cacheProvider;

  private Provider<GeocoderWrapper> sessionProvider;

  public SearchAddressFragmentMembersInjector(Provider<NetworkCallHandler> handlerProvider,
      Provider<SimMapApi> apiProvider,
      Provider<PreferenceStore> repositoryProvider,
      Provider<AppHelper> settingsProvider,
      Provider<FirebaseAnalytics> analyticsProvider,
      Provider<RsaCipher> cacheProvider,
      Provider<GeocoderWrapper> sessionProvider) {
    this.handlerProvider = handlerProvider;
    this.apiProvider = apiProvider;
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
    this.analyticsProvider = analyticsProvider;
    this.cacheProvider = cacheProvider;
    this.sessionProvider = sessionProvider;
  }

  @Override
  public void injectMembers(SearchAddressFragment instance) {
    injectFields(instance);
  }

  /**
   * Providers are read in this order; if one throws, the fields after it stay as they were.
   */
  public void injectFields(SearchAddressFragment instance) {
    injectHandler(instance, handlerProvider.get());
    injectApi(instance, apiProvider.get());
    injectRepository(instance, repositoryProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectCache(instance, cacheProvider.get());
    injectSession(instance, sessionProvider.get());
  }

  public static void injectHandler(SearchAddressFragment instance,
      NetworkCallHandler handler) {
    instance.requestExecutor = handler;
  }

  public static void injectApi(SearchAddressFragment instance, SimMapApi api) {
    instance.apiService = api;
  }

  public static void injectRepository(SearchAddressFragment instance,
      PreferenceStore repository) {
    instance.serviceFactory = repository;
  }

  public static void injectSettings(SearchAddressFragment instance, AppHelper settings) {
    instance.deviceHelper = settings;
  }

  public static void injectAnalytics(SearchAddressFragment instance,
      FirebaseAnalytics analytics) {
    instance.analytics = analytics;
  }

  /**
   * The cryptoHelper field receives the RsaCipher that this injector calls cache.
   */
  public static void injectCache(SearchAddressFragment instance, RsaCipher cache) {
    instance.cryptoHelper = cache;
  }

  /**
   * The appConfig field receives a GeocoderWrapper despite its name.
   */
  public static void injectSession(SearchAddressFragment instance,
      GeocoderWrapper session) {
    instance.appConfig = session;
  }
}
