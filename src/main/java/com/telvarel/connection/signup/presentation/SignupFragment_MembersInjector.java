/*
 * Fills the remoteConfigHandler field of a SignupFragment. injectMembers takes a fresh value from
 * the provider on each call and hands it to injectRemoteConfigHandler, which writes it straight
 * into the field. The static setter also lets a caller inject a handler it already holds, without
 * a provider.
 */
package com.telvarel.connection.signup.presentation;

import com.telvarel.remoteconfig.RemoteConfigHandler;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SignupFragment_MembersInjector implements MembersInjector<SignupFragment> {
  private final Provider<RemoteConfigHandler> remoteConfigHandlerProvider;

  public SignupFragment_MembersInjector(
      Provider<RemoteConfigHandler> remoteConfigHandlerProvider) {
    this.remoteConfigHandlerProvider = remoteConfigHandlerProvider;
  }

  public static MembersInjector<SignupFragment> create(
      Provider<RemoteConfigHandler> remoteConfigHandlerProvider) {
    return new SignupFragment_MembersInjector(remoteConfigHandlerProvider);
  }

  @Override
  public void injectMembers(SignupFragment instance) {
    injectRemoteConfigHandler(instance, remoteConfigHandlerProvider.get());
  }

  public static void injectRemoteConfigHandler(SignupFragment instance,
      RemoteConfigHandler remoteConfigHandler) {
    // Direct field assignment means the fragment's field must not be private. Nothing in the
    // fragment runs here, so the value is only visible after this returns.
    instance.remoteConfigHandler = remoteConfigHandler;
  }
}
