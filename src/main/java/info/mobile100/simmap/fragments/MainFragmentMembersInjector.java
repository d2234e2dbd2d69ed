package info.mobile100.simmap.fragments;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.MembersInjector;

import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.device.PreferenceStore;

import javax.inject.Provider;

/**
 * Copies providers' values into MainFragment fields; each get() runs when injectFields is called,
 * not when the injector is built.
 */
public final class MainFragmentMembersInjector implements MembersInjector<MainFragment> {
  private Provider<AppHelper> settingsProvider;

  private Provider<PreferenceStore> repositoryProvider;

  private Provider<FirebaseAnalytics> analyticsProvider;

  public MainFragmentMembersInjector(Provider<AppHelper> settingsProvider,
      Provider<PreferenceStore> repositoryProvider,
      Provider<FirebaseAnalytics> analyticsProvider) {
    this.settingsProvider = settingsProvider;
    this.repositoryProvider = repositoryProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(MainFragment instance) {
    injectFields(instance);
  }

  /**
   * Fields are set in a fixed order, but none reads another, so the order carries no meaning here.
   */
  public void injectFields(MainFragment instance) {
    injectSettings(instance, settingsProvider.get());
    injectRepository(instance, repositoryProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  /**
   * Static setters let a single field be set without a full injector, for example in tests.
   */
  public static void injectSettings(MainFragment instance, AppHelper settings) {
    instance.appHelper = settings;
  }

  public static void injectRepository(MainFragment instance, PreferenceStore repository) {
    instance.preferenceStore = repository;
  }

  public static void injectAnalytics(MainFragment instance, FirebaseAnalytics analytics) {
    instance.firebaseAnalytics = analytics;
  }
}
