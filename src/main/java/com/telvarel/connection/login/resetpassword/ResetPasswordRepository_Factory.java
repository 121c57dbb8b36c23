/*
 * Builds ResetPasswordRepository instances for Dagger from two providers: a remote-config handler
 * and an API data source. create wraps the providers in a factory. get resolves both providers and
 * hands them to newInstance, which calls the constructor.
 */
package com.telvarel.connection.login.resetpassword;

import com.telvarel.remoteconfig.RemoteConfigHandler;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResetPasswordRepository_Factory implements Factory<ResetPasswordRepository> {
  private final Provider<RemoteConfigHandler> remoteConfigHandlerProvider;

  private final Provider<ResetPasswordApiDatasource> resetPasswordApiDatasourceProvider;

  public ResetPasswordRepository_Factory(
      Provider<RemoteConfigHandler> remoteConfigHandlerProvider,
      Provider<ResetPasswordApiDatasource> resetPasswordApiDatasourceProvider) {
    this.remoteConfigHandlerProvider = remoteConfigHandlerProvider;
    this.resetPasswordApiDatasourceProvider = resetPasswordApiDatasourceProvider;
  }

  @Override
  public ResetPasswordRepository get() {
    // Remote config is resolved first, then the data source, in the same order as the
    // constructor's parameters.
    return newInstance(remoteConfigHandlerProvider.get(), resetPasswordApiDatasourceProvider.get());
  }

  public static ResetPasswordRepository_Factory create(
      Provider<RemoteConfigHandler> remoteConfigHandlerProvider,
      Provider<ResetPasswordApiDatasource> resetPasswordApiDatasourceProvider) {
    return new ResetPasswordRepository_Factory(remoteConfigHandlerProvider, resetPasswordApiDatasourceProvider);
  }

  /**
   * Skips the providers, so a caller that already holds both dependencies can build the repository
   * directly.
   */
  public static ResetPasswordRepository newInstance(RemoteConfigHandler remoteConfigHandler,
      ResetPasswordApiDatasource resetPasswordApiDatasource) {
    return new ResetPasswordRepository(remoteConfigHandler, resetPasswordApiDatasource);
  }
}
