/*
 * Supplies a MobileConfirmFragment with six dependencies: the SimMapApi, a NetworkCallHandler, a
 * PreferenceStore, an Android Context, an AppHelper and FirebaseAnalytics. The constructor
 * captures the Providers once. Each injectMembers call then pulls values from them in injectFields
 * and assigns them through the static setters. Several target fields are named for their role
 * rather than their type, and the setter names follow the role.
 */
package info.mobile100.simmap.fragments;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.MembersInjector;

import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.network.api.SimMapApi;
import info.mobile100.simmap.network.api.client.NetworkCallHandler;

import javax.inject.Provider;

public final class MobileConfirmFragmentMembersInjector implements MembersInjector<MobileConfirmFragment> {
  private Provider<SimMapApi> apiProvider;

  private Provider<NetworkCallHandler> handlerProvider;

  /**
   * Supplies the PreferenceStore that ends up in the fragment's userSession field.
   */
  private Provider<PreferenceStore> userSessionProvider;

  private Provider<Context> contextProvider;

  /**
   * Supplies the AppHelper that is stored as messageDisplayer.
   */
  private Provider<AppHelper> messageDisplayerProvider;

  private Provider<FirebaseAnalytics> analyticsProvider;

  public MobileConfirmFragmentMembersInjector(Provider<SimMapApi> apiProvider,
      Provider<NetworkCallHandler> handlerProvider,
      Provider<PreferenceStore> userSessionProvider,
      Provider<Context> contextProvider,
      Provider<AppHelper> messageDisplayerProvider,
      Provider<FirebaseAnalytics> analyticsProvider) {
    this.apiProvider = apiProvider;
    this.handlerProvider = handlerProvider;
    this.userSessionProvider = userSessionProvider;
    this.contextProvider = contextProvider;
    this.messageDisplayerProvider = messageDisplayerProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public void injectMembers(MobileConfirmFragment instance) {
    injectFields(instance);
  }

  public void injectFields(MobileConfirmFragment instance) {
    // No setter reads another field, so the order of these calls does not change the result. If a
    // Provider throws, the fields assigned before it keep their new values and the later ones stay
    // unset.
    injectApi(instance, apiProvider.get());
    injectHandler(instance, handlerProvider.get());
    injectUserSession(instance, userSessionProvider.get());
    injectContext(instance, contextProvider.get());
    injectMessageDisplayer(instance, messageDisplayerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
  }

  public static void injectApi(MobileConfirmFragment instance, SimMapApi api) {
    instance.apiService = api;
  }

  public static void injectHandler(MobileConfirmFragment instance, NetworkCallHandler handler) {
    // The NetworkCallHandler lands in a field named callExecutor.
    instance.callExecutor = handler;
  }

  public static void injectUserSession(MobileConfirmFragment instance, PreferenceStore userSession) {
    instance.userSession = userSession;
  }

  public static void injectContext(MobileConfirmFragment instance, Context context) {
    // Whichever Context the Provider yields is stored as is; this class does not choose between an
    // application context and an activity context.
    instance.context = context;
  }

  public static void injectMessageDisplayer(MobileConfirmFragment instance, AppHelper messageDisplayer) {
    instance.messageDisplayer = messageDisplayer;
  }

  public static void injectAnalytics(MobileConfirmFragment instance, FirebaseAnalytics analytics) {
    instance.analytics = analytics;
  }
}
