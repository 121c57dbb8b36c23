/*
 * Gives Dagger an AuthenticationRepository built from a refresh-token datasource, a remote config
 * handler and the application Context. On each get the three providers are resolved in that order
 * and passed to WhymprApi.providesAuthenticationRepository, whose null result is rejected. Only
 * the providers are kept, so every get resolves them afresh.
 */
package com.telvarel.common.data;

import android.content.Context;

import com.telvarel.connection.data.AuthenticationRepository;
import com.telvarel.connection.data.RefreshTokenApiDatasource;
import com.telvarel.remoteconfig.RemoteConfigHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WhymprApi_ProvidesAuthenticationRepositoryFactory implements Factory<AuthenticationRepository> {
  // All three dependencies are held as providers, so each is resolved at get time rather than when
  // the factory is built.
  private final Provider<RefreshTokenApiDatasource> refreshTokenApiDatasourceProvider;

  private final Provider<RemoteConfigHandler> remoteConfigHandlerProvider;

  private final Provider<Context> applicationContextProvider;

  public WhymprApi_ProvidesAuthenticationRepositoryFactory(
      Provider<RefreshTokenApiDatasource> refreshTokenApiDatasourceProvider,
      Provider<RemoteConfigHandler> remoteConfigHandlerProvider,
      Provider<Context> applicationContextProvider) {
    this.refreshTokenApiDatasourceProvider = refreshTokenApiDatasourceProvider;
    this.remoteConfigHandlerProvider = remoteConfigHandlerProvider;
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public AuthenticationRepository get() {
    // Resolves the providers in parameter order: the refresh-token datasource, then remote config,
    // then the Context.
    return providesAuthenticationRepository(refreshTokenApiDatasourceProvider.get(), remoteConfigHandlerProvider.get(), applicationContextProvider.get());
  }

  // Builds a factory exactly as the constructor does. The three providers must be passed in the
  // same order.
  public static WhymprApi_ProvidesAuthenticationRepositoryFactory create(
      Provider<RefreshTokenApiDatasource> refreshTokenApiDatasourceProvider,
      Provider<RemoteConfigHandler> remoteConfigHandlerProvider,
      Provider<Context> applicationContextProvider) {
    return new WhymprApi_ProvidesAuthenticationRepositoryFactory(refreshTokenApiDatasourceProvider, remoteConfigHandlerProvider, applicationContextProvider);
  }

  // Lets a caller that already holds the three objects build the repository without providers. It
  // gives the same null check as get.
  public static AuthenticationRepository providesAuthenticationRepository(
      RefreshTokenApiDatasource refreshTokenApiDatasource,
      RemoteConfigHandler remoteConfigHandler, Context applicationContext) {
    // Throws a NullPointerException if WhymprApi returns null, so no null repository is ever
    // handed out.
    return Preconditions.checkNotNullFromProvides(WhymprApi.INSTANCE.providesAuthenticationRepository(refreshTokenApiDatasource, remoteConfigHandler, applicationContext));
  }
}
