/*
 * Dagger factory that takes the authentication repository from its provider at each get and passes
 * it to the module object, which returns the authenticator.
 */
package com.telvarel.common.data;

import com.telvarel.connection.data.AuthenticationRepository;
import com.telvarel.connection.data.RefreshTokenAuthenticator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides the authenticator that refreshes the OAuth tokens on a 401.
 */
public final class WhymprApi_ProvidesRefreshTokenAuthenticatorFactory implements Factory<RefreshTokenAuthenticator> {
  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  /**
   * Keeps only the provider, so the repository is not created while the factory is built.
   */
  public WhymprApi_ProvidesRefreshTokenAuthenticatorFactory(Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
  }

  @Override
  public RefreshTokenAuthenticator get() {
    // The module is called again at each get unless Dagger caches this binding.
    return providesRefreshTokenAuthenticator(authenticationRepositoryProvider.get());
  }

  public static WhymprApi_ProvidesRefreshTokenAuthenticatorFactory create(Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    return new WhymprApi_ProvidesRefreshTokenAuthenticatorFactory(authenticationRepositoryProvider);
  }

  public static RefreshTokenAuthenticator providesRefreshTokenAuthenticator(AuthenticationRepository authenticationRepository) {
    // A null authenticator from the module fails here with NullPointerException.
    return Preconditions.<RefreshTokenAuthenticator>checkNotNullFromProvides(WhymprApi.INSTANCE.providesRefreshTokenAuthenticator(authenticationRepository));
  }
}
