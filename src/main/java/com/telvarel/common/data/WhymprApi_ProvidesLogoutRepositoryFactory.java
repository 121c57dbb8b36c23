/*
 * Builds LogoutRepository from an AuthenticationRepository and a LogoutApiDatasource. get()
 * resolves both and passes them to WhymprApi.INSTANCE.providesLogoutRepository. The result in turn
 * feeds the LogoutRepository parameter of the logout use case factory when the graph wires it so.
 */
package com.telvarel.common.data;

import com.telvarel.connection.data.AuthenticationRepository;
import com.telvarel.connection.logout.LogoutApiDatasource;
import com.telvarel.connection.logout.LogoutRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WhymprApi_ProvidesLogoutRepositoryFactory implements Factory<LogoutRepository> {
  /**
   * Held as a provider, so the authentication repository is only obtained when a LogoutRepository
   * is requested.
   */
  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  private final Provider<LogoutApiDatasource> logoutApiDatasourceProvider;

  public WhymprApi_ProvidesLogoutRepositoryFactory(
      Provider<AuthenticationRepository> authenticationRepositoryProvider,
      Provider<LogoutApiDatasource> logoutApiDatasourceProvider) {
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
    this.logoutApiDatasourceProvider = logoutApiDatasourceProvider;
  }

  @Override
  public LogoutRepository get() {
    // The authentication repository is resolved before the datasource. If its provider throws, the
    // datasource is never created.
    return providesLogoutRepository(authenticationRepositoryProvider.get(), logoutApiDatasourceProvider.get());
  }

  public static WhymprApi_ProvidesLogoutRepositoryFactory create(
      Provider<AuthenticationRepository> authenticationRepositoryProvider,
      Provider<LogoutApiDatasource> logoutApiDatasourceProvider) {
    return new WhymprApi_ProvidesLogoutRepositoryFactory(authenticationRepositoryProvider, logoutApiDatasourceProvider);
  }

  public static LogoutRepository providesLogoutRepository(
      AuthenticationRepository authenticationRepository,
      LogoutApiDatasource logoutApiDatasource) {
    // Throws NullPointerException if the module returns a null repository.
    return Preconditions.<LogoutRepository>checkNotNullFromProvides(WhymprApi.INSTANCE.providesLogoutRepository(authenticationRepository, logoutApiDatasource));
  }
}
