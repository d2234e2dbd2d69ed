/*
 * Wires a MobileLoginFragment with the API interface, the network call handler, analytics and the
 * helper used to show messages. injectMembers delegates to injectFields, which reads each of the
 * four Providers once per call and writes the result through a static setter. The setters are
 * public and static, so a single field can be set without building the injector.
 */
package info.mobile100.simmap.fragments;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.MembersInjector;

import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.network.api.SimMapApi;
import info.mobile100.simmap.network.api.client.NetworkCallHandler;

import javax.inject.Provider;

/**
 * Fills apiService, callExecutor, analytics and messageDisplayer on MobileLoginFragment; it sets no
 * PreferenceStore field.
 */
public final class MobileLoginFragmentMembersInjector implements MembersInjector<MobileLoginFragment> {
  private Provider<SimMapApi> apiProvider;

  private Provider<NetworkCallHandler> handlerProvider;

  private Provider<FirebaseAnalytics> analyticsProvider;

  private Provider<AppHelper> messageDisplayerProvider;

  public MobileLoginFragmentMembersInjector(Provider<SimMapApi> apiProvider,
      Provider<NetworkCallHandler> handlerProvider,
      Provider<FirebaseAnalytics> analyticsProvider,
      Provider<AppHelper> messageDisplayerProvider) {
    // The constructor takes its arguments in the order api, handler, analytics, message displayer,
    // which differs from the confirm-screen injector, so callers must follow this order.
    this.apiProvider = apiProvider;
    this.handlerProvider = handlerProvider;
    this.analyticsProvider = analyticsProvider;
    this.messageDisplayerProvider = messageDisplayerProvider;
  }

  @Override
  public void injectMembers(MobileLoginFragment instance) {
    injectFields(instance);
  }

  public void injectFields(MobileLoginFragment instance) {
    // Values are taken from the Providers on each call rather than in the constructor, so a
    // Provider may create its value lazily or hand out a scoped one.
    injectApi(instance, apiProvider.get());
    injectHandler(instance, handlerProvider.get());
    injectAnalytics(instance, analyticsProvider.get());
    injectMessageDisplayer(instance, messageDisplayerProvider.get());
  }

  public static void injectApi(MobileLoginFragment instance, SimMapApi api) {
    instance.apiService = api;
  }

  public static void injectHandler(MobileLoginFragment instance, NetworkCallHandler handler) {
    instance.callExecutor = handler;
  }

  public static void injectAnalytics(MobileLoginFragment instance, FirebaseAnalytics analytics) {
    instance.analytics = analytics;
  }

  public static void injectMessageDisplayer(MobileLoginFragment instance, AppHelper messageDisplayer) {
    instance.messageDisplayer = messageDisplayer;
  }
}
