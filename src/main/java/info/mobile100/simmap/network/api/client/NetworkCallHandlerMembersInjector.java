/*
 * Fills the three injected fields of NetworkCallHandler: the AppHelper used for error toasts, a
 * PreferenceStore and the SimMapApi. injectMembers delegates to injectFields, which pulls one
 * value from each Provider per call and assigns it through a static setter.
 */
package info.mobile100.simmap.network.api.client;

import dagger.MembersInjector;

import info.mobile100.simmap.device.AppHelper;
import info.mobile100.simmap.device.PreferenceStore;
import info.mobile100.simmap.network.api.SimMapApi;

import javax.inject.Provider;

public final class NetworkCallHandlerMembersInjector implements MembersInjector<NetworkCallHandler> {
  /**
   * Feeds the field that NetworkCallHandler uses for every failure toast.
   */
  private Provider<AppHelper> errorPresenterProvider;

  private Provider<PreferenceStore> preferencesProvider;

  private Provider<SimMapApi> apiProvider;

  public NetworkCallHandlerMembersInjector(Provider<AppHelper> errorPresenterProvider,
      Provider<PreferenceStore> preferencesProvider,
      Provider<SimMapApi> apiProvider) {
    this.errorPresenterProvider = errorPresenterProvider;
    this.preferencesProvider = preferencesProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public void injectMembers(NetworkCallHandler instance) {
    injectFields(instance);
  }

  public void injectFields(NetworkCallHandler instance) {
    // No code here reads the handler's context, so injection works even before the handler's
    // constructor assigns it.
    injectErrorPresenter(instance, errorPresenterProvider.get());
    injectPreferences(instance, preferencesProvider.get());
    injectApi(instance, apiProvider.get());
  }

  public static void injectErrorPresenter(NetworkCallHandler instance,
      AppHelper errorPresenter) {
    instance.errorPresenter = errorPresenter;
  }

  public static void injectPreferences(NetworkCallHandler instance,
      PreferenceStore preferences) {
    instance.preferences = preferences;
  }

  public static void injectApi(NetworkCallHandler instance, SimMapApi api) {
    instance.api = api;
  }
}
