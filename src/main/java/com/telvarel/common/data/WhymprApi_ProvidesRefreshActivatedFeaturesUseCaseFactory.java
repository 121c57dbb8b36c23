/*
 * Dagger factory for RefreshActivatedFeaturesUseCase. At each get it takes the authentication
 * repository, the controlled feature repository, the logout use case and a coroutine scope from
 * their providers, in that order, and passes them to the module object. The static
 * providesRefreshActivatedFeaturesUseCase does the same with values already in hand.
 */
package com.telvarel.common.data;

import com.telvarel.account.controlledfeatures.ControlledFeatureRepository;
import com.telvarel.account.controlledfeatures.RefreshActivatedFeaturesUseCase;
import com.telvarel.connection.data.AuthenticationRepository;
import com.telvarel.connection.logout.LogoutUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

/**
 * Provides RefreshActivatedFeaturesUseCase; the scope is the application IO scope in which it
 * stores the refreshed features.
 */
public final class WhymprApi_ProvidesRefreshActivatedFeaturesUseCaseFactory implements Factory<RefreshActivatedFeaturesUseCase> {
  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  private final Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider;

  private final Provider<LogoutUseCase> logoutUseCaseProvider;

  /**
   * Supplied by the graph like the other dependencies; the factory neither creates nor cancels the
   * scope.
   */
  private final Provider<CoroutineScope> externalCoroutineScopeProvider;

  /**
   * Stores the four providers only; none is asked for a value until get, so building the factory
   * creates none of the dependencies.
   */
  public WhymprApi_ProvidesRefreshActivatedFeaturesUseCaseFactory(Provider<AuthenticationRepository> authenticationRepositoryProvider, Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider, Provider<LogoutUseCase> logoutUseCaseProvider, Provider<CoroutineScope> externalCoroutineScopeProvider) {
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
    this.controlledFeatureRepositoryProvider = controlledFeatureRepositoryProvider;
    this.logoutUseCaseProvider = logoutUseCaseProvider;
    this.externalCoroutineScopeProvider = externalCoroutineScopeProvider;
  }

  @Override
  public RefreshActivatedFeaturesUseCase get() {
    // The providers are called left to right, so the authentication repository is obtained first;
    // a provider that throws stops the rest.
    return providesRefreshActivatedFeaturesUseCase(authenticationRepositoryProvider.get(), controlledFeatureRepositoryProvider.get(), logoutUseCaseProvider.get(), externalCoroutineScopeProvider.get());
  }

  /**
   * Each call makes a new factory, unlike a dependency-free factory's shared instance.
   */
  public static WhymprApi_ProvidesRefreshActivatedFeaturesUseCaseFactory create(Provider<AuthenticationRepository> authenticationRepositoryProvider, Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider, Provider<LogoutUseCase> logoutUseCaseProvider, Provider<CoroutineScope> externalCoroutineScopeProvider) {
    return new WhymprApi_ProvidesRefreshActivatedFeaturesUseCaseFactory(authenticationRepositoryProvider, controlledFeatureRepositoryProvider, logoutUseCaseProvider, externalCoroutineScopeProvider);
  }

  public static RefreshActivatedFeaturesUseCase providesRefreshActivatedFeaturesUseCase(AuthenticationRepository authenticationRepository, ControlledFeatureRepository controlledFeatureRepository, LogoutUseCase logoutUseCase, CoroutineScope externalCoroutineScope) {
    // The module's result is checked for null, which ends in NullPointerException rather than an
    // injected null.
    return Preconditions.<RefreshActivatedFeaturesUseCase>checkNotNullFromProvides(WhymprApi.INSTANCE.providesRefreshActivatedFeaturesUseCase(authenticationRepository, controlledFeatureRepository, logoutUseCase, externalCoroutineScope));
  }
}
