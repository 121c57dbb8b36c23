/*
 * Dagger members injector for TelvarelBootActivity. It keeps a Provider of RemoteConfigHandler;
 * injectMembers takes one instance from it on each call and writes it into the activity's
 * package-private remoteConfigHandler field through injectRemoteConfigHandler. Whether activities
 * share one instance depends on how the provider is bound.
 */
package com.telvarel;

import com.telvarel.remoteconfig.RemoteConfigHandler;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class TelvarelBootActivity_MembersInjector implements MembersInjector<TelvarelBootActivity> {
  private final Provider<RemoteConfigHandler> remoteConfigHandlerProvider;

  public TelvarelBootActivity_MembersInjector(
      Provider<RemoteConfigHandler> remoteConfigHandlerProvider) {
    this.remoteConfigHandlerProvider = remoteConfigHandlerProvider;
  }

  public static MembersInjector<TelvarelBootActivity> create(
      Provider<RemoteConfigHandler> remoteConfigHandlerProvider) {
    return new TelvarelBootActivity_MembersInjector(remoteConfigHandlerProvider);
  }

  @Override
  public void injectMembers(TelvarelBootActivity instance) {
    injectRemoteConfigHandler(instance, remoteConfigHandlerProvider.get());
  }

  // Static so generated code can set the field without an injector instance; it is a plain field
  // write.
  @InjectedFieldSignature("com.telvarel.TelvarelBootActivity.remoteConfigHandler")
  public static void injectRemoteConfigHandler(TelvarelBootActivity instance,
      RemoteConfigHandler remoteConfigHandler) {
    instance.remoteConfigHandler = remoteConfigHandler;
  }
}
