/*
 * Dagger factory that, at each get, takes the remote config handler and the password reset
 * datasource from their providers, in that order, and passes both to the module object, which
 * returns the repository. The static providesResetPasswordRepository does the same for callers
 * holding both values.
 */
package com.telvarel.common.data;

import com.telvarel.connection.login.resetpassword.ResetPasswordApiDatasource;
import com.telvarel.connection.login.resetpassword.ResetPasswordRepository;
import com.telvarel.remoteconfig.RemoteConfigHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides ResetPasswordRepository over the remote config and its endpoint.
 */
public final class WhymprApi_ProvidesResetPasswordRepositoryFactory implements Factory<ResetPasswordRepository> {
  private final Provider<RemoteConfigHandler> remoteConfigHandlerProvider;

  private final Provider<ResetPasswordApiDatasource> resetPasswordApiDatasourceProvider;

  /**
   * Stores the two providers only; neither dependency is created until get.
   */
  public WhymprApi_ProvidesResetPasswordRepositoryFactory(Provider<RemoteConfigHandler> remoteConfigHandlerProvider, Provider<ResetPasswordApiDatasource> resetPasswordApiDatasourceProvider) {
    this.remoteConfigHandlerProvider = remoteConfigHandlerProvider;
    this.resetPasswordApiDatasourceProvider = resetPasswordApiDatasourceProvider;
  }

  @Override
  public ResetPasswordRepository get() {
    // A provider that throws stops get before the module is called, so no partial repository is
    // made.
    return providesResetPasswordRepository(remoteConfigHandlerProvider.get(), resetPasswordApiDatasourceProvider.get());
  }

  public static WhymprApi_ProvidesResetPasswordRepositoryFactory create(Provider<RemoteConfigHandler> remoteConfigHandlerProvider, Provider<ResetPasswordApiDatasource> resetPasswordApiDatasourceProvider) {
    return new WhymprApi_ProvidesResetPasswordRepositoryFactory(remoteConfigHandlerProvider, resetPasswordApiDatasourceProvider);
  }

  public static ResetPasswordRepository providesResetPasswordRepository(RemoteConfigHandler remoteConfigHandler, ResetPasswordApiDatasource resetPasswordApiDatasource) {
    // A null repository from the module fails with NullPointerException instead of being injected.
    return Preconditions.<ResetPasswordRepository>checkNotNullFromProvides(WhymprApi.INSTANCE.providesResetPasswordRepository(remoteConfigHandler, resetPasswordApiDatasource));
  }
}
