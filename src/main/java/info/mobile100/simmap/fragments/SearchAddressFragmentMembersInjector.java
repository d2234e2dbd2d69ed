/*
 * Populates a SearchAddressFragment with its network, storage, helper, analytics, cipher and
 * geocoding dependencies. The constructor stores seven Providers. injectFields, reached through
 * injectMembers, calls get() on each in turn and passes the result to the matching static setter,
 * which writes the fragment field directly. Apart from the Providers, no state is kept between
 * injections, so one injector can fill any number of fragments.
 */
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
 * deviceHelper holding an AppHelper and cryptoHelper an RsaCipher.
 */
public final class SearchAddressFragmentMembersInjector implements MembersInjector<SearchAddressFragment> {
  /**
   * Feeds the fragment's requestExecutor field, not a field named handler.
   */
  private Provider<NetworkCallHandler> handlerProvider;

  private Provider<SimMapApi> apiProvider;

  private Provider<PreferenceStore> preferenceStoreProvider;

  private Provider<AppHelper> deviceHelperProvider;

  private Provider<FirebaseAnalytics> analyticsProvider;

  /**
   * Yields the RsaCipher that injectCryptoHelper stores.
   */
  private Provider<RsaCipher> cryptoHelperProvider;

  /**
   * Yields the GeocoderWrapper for the fragment field of the same name.
   */
  private Provider<GeocoderWrapper> geocoderWrapperProvider;

  public SearchAddressFragmentMembersInjector(Provider<NetworkCallHandler> handlerProvider,
      Provider<SimMapApi> apiProvider,
      Provider<PreferenceStore> preferenceStoreProvider,
      Provider<AppHelper> deviceHelperProvider,
      Provider<FirebaseAnalytics> analyticsProvider,
      Provider<RsaCipher> cryptoHelperProvider,
      Provider<GeocoderWrapper> geocoderWrapperProvider) {
    // Each argument is stored without a check. A null Provider fails only later, with a
    // NullPointerException, when injectFields calls get() on it.
    this.handlerProvider = handlerProvider;
    this.apiProvider = apiProvider;
    this.preferenceStoreProvider = preferenceStoreProvider;
    this.deviceHelperProvider = deviceHelperProvider;
    this.analyticsProvider = analyticsProvider;
    this.cryptoHelperProvider = cryptoHelperProvider;
    this.geocoderWrapperProvider = geocoderWrapperProvider;
  }

  @Override
  public void injectMembers(SearchAddressFragment instance) {
    injectFields(instance);
  }

  public void injectFields(SearchAddressFragment instance) {
    // An injection makes seven get() calls in this order: handler, api, preferences, device
    // helper, analytics, cipher, geocoder. If a Provider throws, the assignments after it do not
    // happen.
    injectHandler(instance, handlerProvider.get());
    injectApi(instance, apiProvider.get());
    injectPreferenceStore(instance, preferenceStoreProvider.get());
    injectDeviceHelper(instance, deviceHelperProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectCryptoHelper(instance, cryptoHelperProvider.get());
    injectGeocoderWrapper(instance, geocoderWrapperProvider.get());
  }

  public static void injectHandler(SearchAddressFragment instance,
      NetworkCallHandler handler) {
    // The NetworkCallHandler is stored as requestExecutor, unlike the callExecutor field of the
    // login and confirm fragments.
    instance.requestExecutor = handler;
  }

  public static void injectApi(SearchAddressFragment instance, SimMapApi api) {
    instance.apiService = api;
  }

  public static void injectPreferenceStore(SearchAddressFragment instance,
      PreferenceStore preferenceStore) {
    instance.preferenceStore = preferenceStore;
  }

  public static void injectDeviceHelper(SearchAddressFragment instance, AppHelper deviceHelper) {
    instance.deviceHelper = deviceHelper;
  }

  public static void injectAnalytics(SearchAddressFragment instance,
      FirebaseAnalytics analytics) {
    instance.analytics = analytics;
  }

  /**
   * The cryptoHelper field receives an RsaCipher.
   */
  public static void injectCryptoHelper(SearchAddressFragment instance, RsaCipher cryptoHelper) {
    instance.cryptoHelper = cryptoHelper;
  }

  /**
   * The geocoderWrapper field receives a GeocoderWrapper.
   */
  public static void injectGeocoderWrapper(SearchAddressFragment instance,
      GeocoderWrapper geocoderWrapper) {
    instance.geocoderWrapper = geocoderWrapper;
  }
}
