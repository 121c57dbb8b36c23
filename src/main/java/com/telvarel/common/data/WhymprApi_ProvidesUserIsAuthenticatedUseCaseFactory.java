/*
 * Supplies UserIsAuthenticatedUseCase by resolving an AuthenticationRepository and passing it to
 * WhymprApi's provider method. The constructor only keeps the provider. The repository is fetched
 * when get() runs, and again on every later get(), since this class holds no instance.
 */
package com.telvarel.common.data;

import com.telvarel.connection.data.AuthenticationRepository;
import com.telvarel.connection.domain.UserIsAuthenticatedUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides UserIsAuthenticatedUseCase over the authentication repository.
 */
public final class WhymprApi_ProvidesUserIsAuthenticatedUseCaseFactory implements Factory<UserIsAuthenticatedUseCase> {
  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  public WhymprApi_ProvidesUserIsAuthenticatedUseCaseFactory(Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
  }

  @Override
  public UserIsAuthenticatedUseCase get() {
    return providesUserIsAuthenticatedUseCase(authenticationRepositoryProvider.get());
  }

  public static WhymprApi_ProvidesUserIsAuthenticatedUseCaseFactory create(Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    return new WhymprApi_ProvidesUserIsAuthenticatedUseCaseFactory(authenticationRepositoryProvider);
  }

  /**
   * Callable with a repository already in hand; a null use case from WhymprApi fails here with a
   * NullPointerException instead of being injected.
   */
  public static UserIsAuthenticatedUseCase providesUserIsAuthenticatedUseCase(AuthenticationRepository authenticationRepository) {
    return Preconditions.<UserIsAuthenticatedUseCase>checkNotNullFromProvides(WhymprApi.INSTANCE.providesUserIsAuthenticatedUseCase(authenticationRepository));
  }
}
