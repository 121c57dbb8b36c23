/*
 * Supplies StoreViewModel to Dagger. It holds providers for the activated-features refresh use
 * case, the authentication-check use case and a CoroutineScope. On each get() it resolves all
 * three and hands them to newInstance, which calls the view model's constructor. The static create
 * builds the factory from the same providers, and newInstance lets callers build the view model
 * directly from values they have already resolved.
 */
package com.telvarel.products.presentation;

import com.telvarel.account.controlledfeatures.RefreshActivatedFeaturesUseCase;
import com.telvarel.connection.domain.UserIsAuthenticatedUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class StoreViewModel_Factory implements Factory<StoreViewModel> {
  private final Provider<RefreshActivatedFeaturesUseCase> refreshActivatedFeaturesUseCaseProvider;

  private final Provider<UserIsAuthenticatedUseCase> userIsAuthenticatedUseCaseProvider;

  /**
   * The scope is resolved only inside get(), so each view model receives whatever the provider
   * returns at that moment.
   */
  private final Provider<CoroutineScope> applicationCoroutineScopeProvider;

  public StoreViewModel_Factory(
      Provider<RefreshActivatedFeaturesUseCase> refreshActivatedFeaturesUseCaseProvider,
      Provider<UserIsAuthenticatedUseCase> userIsAuthenticatedUseCaseProvider,
      Provider<CoroutineScope> applicationCoroutineScopeProvider) {
    this.refreshActivatedFeaturesUseCaseProvider = refreshActivatedFeaturesUseCaseProvider;
    this.userIsAuthenticatedUseCaseProvider = userIsAuthenticatedUseCaseProvider;
    this.applicationCoroutineScopeProvider = applicationCoroutineScopeProvider;
  }

  @Override
  public StoreViewModel get() {
    // The argument order must match StoreViewModel's constructor: the refresh use case, then the
    // authentication use case, then the scope. Swapping the two use case providers would not
    // compile, because their types differ.
    return newInstance(refreshActivatedFeaturesUseCaseProvider.get(), userIsAuthenticatedUseCaseProvider.get(), applicationCoroutineScopeProvider.get());
  }

  public static StoreViewModel_Factory create(
      Provider<RefreshActivatedFeaturesUseCase> refreshActivatedFeaturesUseCaseProvider,
      Provider<UserIsAuthenticatedUseCase> userIsAuthenticatedUseCaseProvider,
      Provider<CoroutineScope> applicationCoroutineScopeProvider) {
    return new StoreViewModel_Factory(refreshActivatedFeaturesUseCaseProvider, userIsAuthenticatedUseCaseProvider, applicationCoroutineScopeProvider);
  }

  public static StoreViewModel newInstance(
      RefreshActivatedFeaturesUseCase refreshActivatedFeaturesUseCase,
      UserIsAuthenticatedUseCase userIsAuthenticatedUseCase,
      CoroutineScope applicationCoroutineScope) {
    return new StoreViewModel(refreshActivatedFeaturesUseCase, userIsAuthenticatedUseCase, applicationCoroutineScope);
  }
}
