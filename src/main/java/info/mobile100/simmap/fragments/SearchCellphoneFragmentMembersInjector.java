package info.mobile100.simmap.fragments;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.MembersInjector;

import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.device.RsaCipher;
import info.mobile100.simmap.network.api.SimMapApi;
import info.mobile100.simmap.network.api.client.NetworkCallHandler;

import javax.inject.Provider;

/**
 * Fills six fields of SearchCellphoneFragment; unlike the address search, it gets no
 * GeocoderWrapper.
 */
public final class SearchCellphoneFragmentMembersInjector implements MembersInjector<SearchCellphoneFragment> {
  private Provider<NetworkCallHandler> handlerProvider;

  private Provider<PreferenceStore> repositoryProvider;

  private Provider<AppHelper> settingsProvider;

  private Provider<SimMapApi> apiProvider;

  private Provider<RsaCipher> cacheProvider;

  private Provider<FirebaseAnalytics> analyticsProvider;

  public SearchCellphoneFragmentMembersInjector(Provider<NetworkCallHandler> handlerProvider,
      Provider<PreferenceStore> repositoryProvider,
      Provider<AppHelper> settingsProvider,
      Provider<SimMapApi> apiProvider,
      Provider<RsaCipher> cacheProvider,
      Provider<FirebaseAnalytics> analyticsProvider) {
    this.handlerProvider = handlerProvider;
    this.repositoryProvider = repositoryProvider;
    this.settingsProvider = settingsProvider;
    this.apiProvider = apiProvider;
    this.cacheProvider = cacheProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(SearchCellphoneFragment instance) {
    injectFields(instance);
  }

  /**
   * Each get() runs per injection; a provider returning null is stored as null without a check.
   */
  public void injectFields(SearchCellphoneFragment instance) {
    injectHandler(instance, handlerProvider.get());
    injectRepository(instance, repositoryProvider.get());
    injectSettings(instance, settingsProvider.get());
    injectApi(instance, apiProvider.get());
    injectCache(instance, cacheProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectHandler(SearchCellphoneFragment instance,
      NetworkCallHandler handler) {
    instance.requestExecutor = handler;
  }

  public static void injectRepository(SearchCellphoneFragment instance,
      PreferenceStore repository) {
    instance.serviceFactory = repository;
  }

  public static void injectSettings(SearchCellphoneFragment instance, AppHelper settings) {
    instance.deviceHelper = settings;
  }

  public static void injectApi(SearchCellphoneFragment instance, SimMapApi api) {
    instance.apiService = api;
  }

  /**
   * The cryptoHelper field takes an RsaCipher, matching the field of the same name in the address
   * search fragment.
   */
  public static void injectCache(SearchCellphoneFragment instance, RsaCipher cache) {
    instance.cryptoHelper = cache;
  }

  public static void injectAnalytics(SearchCellphoneFragment instance,
      FirebaseAnalytics analytics) {
    instance.analytics = analytics;
  }
}
