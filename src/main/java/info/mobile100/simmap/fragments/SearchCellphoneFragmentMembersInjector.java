/*
 * Injects a SearchCellphoneFragment with six dependencies: a NetworkCallHandler, PreferenceStore,
 * AppHelper, SimMapApi, RsaCipher and FirebaseAnalytics. It follows the same path as the address
 * search injector but has no GeocoderWrapper. injectMembers calls injectFields, which obtains one
 * value from each Provider and hands it to a static setter that assigns the fragment field.
 */
package info.mobile100.simmap.fragments;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.MembersInjector;

import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.device.RsaCipher;
import info.mobile100.simmap.network.api.SimMapApi;
import info.mobile100.simmap.network.api.client.NetworkCallHandler;

import javax.inject.Provider;

public final class SearchCellphoneFragmentMembersInjector implements MembersInjector<SearchCellphoneFragment> {
  /**
   * Source for the fragment's requestExecutor field.
   */
  private Provider<NetworkCallHandler> handlerProvider;

  private Provider<PreferenceStore> preferenceStoreProvider;

  /**
   * Source for the AppHelper kept in the deviceHelper field.
   */
  private Provider<AppHelper> deviceHelperProvider;

  private Provider<SimMapApi> apiProvider;

  private Provider<RsaCipher> cryptoHelperProvider;

  private Provider<FirebaseAnalytics> analyticsProvider;

  public SearchCellphoneFragmentMembersInjector(Provider<NetworkCallHandler> handlerProvider,
      Provider<PreferenceStore> preferenceStoreProvider,
      Provider<AppHelper> deviceHelperProvider,
      Provider<SimMapApi> apiProvider,
      Provider<RsaCipher> cryptoHelperProvider,
      Provider<FirebaseAnalytics> analyticsProvider) {
    // The parameter order differs from the address injector's: preferences come before the helper
    // and the api is fourth. Arguments must therefore follow this constructor's order, not the
    // other class's.
    this.handlerProvider = handlerProvider;
    this.preferenceStoreProvider = preferenceStoreProvider;
    this.deviceHelperProvider = deviceHelperProvider;
    this.apiProvider = apiProvider;
    this.cryptoHelperProvider = cryptoHelperProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(SearchCellphoneFragment instance) {
    injectFields(instance);
  }

  public void injectFields(SearchCellphoneFragment instance) {
    // Each injection makes six get() calls. If one throws, the fields earlier in this list stay
    // set and the later ones stay unset.
    injectHandler(instance, handlerProvider.get());
    injectPreferenceStore(instance, preferenceStoreProvider.get());
    injectDeviceHelper(instance, deviceHelperProvider.get());
    injectApi(instance, apiProvider.get());
    injectCryptoHelper(instance, cryptoHelperProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectHandler(SearchCellphoneFragment instance,
      NetworkCallHandler handler) {
    // Uses the same field name, requestExecutor, as the address search fragment.
    instance.requestExecutor = handler;
  }

  public static void injectPreferenceStore(SearchCellphoneFragment instance,
      PreferenceStore preferenceStore) {
    instance.preferenceStore = preferenceStore;
  }

  public static void injectDeviceHelper(SearchCellphoneFragment instance, AppHelper deviceHelper) {
    instance.deviceHelper = deviceHelper;
  }

  public static void injectApi(SearchCellphoneFragment instance, SimMapApi api) {
    instance.apiService = api;
  }

  /**
   * The cryptoHelper field takes an RsaCipher, matching the field of the same name in the address
   * search fragment.
   */
  public static void injectCryptoHelper(SearchCellphoneFragment instance, RsaCipher cryptoHelper) {
    instance.cryptoHelper = cryptoHelper;
  }

  public static void injectAnalytics(SearchCellphoneFragment instance,
      FirebaseAnalytics analytics) {
    instance.analytics = analytics;
  }
}
