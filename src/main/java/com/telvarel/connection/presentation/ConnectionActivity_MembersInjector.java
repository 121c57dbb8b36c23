/*
 * Injects the RemoteConfigHandler field of ConnectionActivity after the activity exists. The
 * handler comes from a provider on each injectMembers call.
 */
package com.telvarel.connection.presentation;

import com.telvarel.remoteconfig.RemoteConfigHandler;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConnectionActivity_MembersInjector implements MembersInjector<ConnectionActivity> {
  private final Provider<RemoteConfigHandler> remoteConfigHandlerProvider;

  public ConnectionActivity_MembersInjector(
      Provider<RemoteConfigHandler> remoteConfigHandlerProvider) {
    this.remoteConfigHandlerProvider = remoteConfigHandlerProvider;
  }

  public static MembersInjector<ConnectionActivity> create(
      Provider<RemoteConfigHandler> remoteConfigHandlerProvider) {
    return new ConnectionActivity_MembersInjector(remoteConfigHandlerProvider);
  }

  @Override
  public void injectMembers(ConnectionActivity instance) {
    // Fetches the handler at injection time rather than when this injector is created, so the
    // provider's current value is the one used.
    injectRemoteConfigHandler(instance, remoteConfigHandlerProvider.get());
  }

  /**
   * Static entry point that writes the field directly, so remoteConfigHandler has to be accessible
   * from this package.
   */
  public static void injectRemoteConfigHandler(ConnectionActivity instance,
      RemoteConfigHandler remoteConfigHandler) {
    instance.remoteConfigHandler = remoteConfigHandler;
  }
}
