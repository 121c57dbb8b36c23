/*
 * Fills the two injected fields of a TelvarelActivity. The constructor or create keeps one
 * provider per field; injectMembers asks each provider for a value on every call and passes it to
 * a static setter that assigns the activity's field directly.
 */
package com.telvarel;

import com.telvarel.inappupdate.InAppUpdater;
import com.telvarel.remoteconfig.RemoteConfigHandler;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TelvarelActivity_MembersInjector implements MembersInjector<TelvarelActivity> {
  private final Provider<RemoteConfigHandler> remoteConfigHandlerProvider;

  private final Provider<InAppUpdater> inAppUpdaterProvider;

  public TelvarelActivity_MembersInjector(Provider<RemoteConfigHandler> remoteConfigHandlerProvider,
      Provider<InAppUpdater> inAppUpdaterProvider) {
    this.remoteConfigHandlerProvider = remoteConfigHandlerProvider;
    this.inAppUpdaterProvider = inAppUpdaterProvider;
  }

  /**
   * Static factory that does nothing beyond calling the constructor with the same two providers.
   */
  public static MembersInjector<TelvarelActivity> create(
      Provider<RemoteConfigHandler> remoteConfigHandlerProvider,
      Provider<InAppUpdater> inAppUpdaterProvider) {
    return new TelvarelActivity_MembersInjector(remoteConfigHandlerProvider, inAppUpdaterProvider);
  }

  @Override
  public void injectMembers(TelvarelActivity instance) {
    // Sets the remote config handler before the in-app updater; each get() runs at this call, not
    // when the injector is built.
    injectRemoteConfigHandler(instance, remoteConfigHandlerProvider.get());
    injectInAppUpdater(instance, inAppUpdaterProvider.get());
  }

  public static void injectRemoteConfigHandler(TelvarelActivity instance,
      RemoteConfigHandler remoteConfigHandler) {
    // Writes the field directly, so it must stay non-private in TelvarelActivity for this
    // same-package assignment to compile.
    instance.remoteConfigHandler = remoteConfigHandler;
  }

  public static void injectInAppUpdater(TelvarelActivity instance, InAppUpdater inAppUpdater) {
    instance.inAppUpdater = inAppUpdater;
  }
}
