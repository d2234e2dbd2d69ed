/*
 * Sets three dependencies on a MainFragment: an AppHelper, a PreferenceStore and a
 * FirebaseAnalytics instance. The constructor keeps one Provider for each dependency.
 * injectMembers hands off to injectFields, which asks each Provider for a value at call time and
 * writes it through one static setter per field. The static setters write package-visible fields
 * directly, so code in this package can also set a single field without any Provider.
 */
package info.mobile100.simmap.fragments;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.MembersInjector;

import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.device.PreferenceStore;

import javax.inject.Provider;

public final class MainFragmentMembersInjector implements MembersInjector<MainFragment> {
  private Provider<AppHelper> appHelperProvider;

  private Provider<PreferenceStore> preferenceStoreProvider;

  private Provider<FirebaseAnalytics> analyticsProvider;

  public MainFragmentMembersInjector(Provider<AppHelper> appHelperProvider,
      Provider<PreferenceStore> preferenceStoreProvider,
      Provider<FirebaseAnalytics> analyticsProvider) {
    this.appHelperProvider = appHelperProvider;
    this.preferenceStoreProvider = preferenceStoreProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(MainFragment instance) {
    injectFields(instance);
  }

  public void injectFields(MainFragment instance) {
    // get() runs on every injection, so the Provider's scope decides whether two fragments share
    // an instance, not this class.
    injectAppHelper(instance, appHelperProvider.get());
    injectPreferenceStore(instance, preferenceStoreProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectAppHelper(MainFragment instance, AppHelper appHelper) {
    instance.appHelper = appHelper;
  }

  public static void injectPreferenceStore(MainFragment instance, PreferenceStore preferenceStore) {
    instance.preferenceStore = preferenceStore;
  }

  public static void injectAnalytics(MainFragment instance, FirebaseAnalytics analytics) {
    instance.firebaseAnalytics = analytics;
  }
}
