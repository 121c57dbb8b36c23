/*
 * Dagger factory that builds SplashScreenViewModel from providers of UserIsAuthenticatedUseCase,
 * RefreshActivatedFeaturesUseCase and ShowWhymprOfferRepository. create wraps the three providers
 * once; each get() then asks every provider for an instance and passes them, in constructor order,
 * to newInstance, which calls the constructor directly. newInstance is static, so code that
 * already holds the three dependencies can build the view model without any providers.
 */
package com.telvarel.splash;

import com.telvarel.account.controlledfeatures.RefreshActivatedFeaturesUseCase;
import com.telvarel.connection.domain.UserIsAuthenticatedUseCase;
import com.telvarel.subscriptions.whymprtrial.ShowWhymprOfferRepository;

import dagger.internal.DaggerGenerated;
import dagger.internal.Factory;
import dagger.internal.QualifierMetadata;
import dagger.internal.ScopeMetadata;

import javax.inject.Provider;

@ScopeMetadata
@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SplashScreenViewModel_Factory implements Factory<SplashScreenViewModel> {
  // Providers are kept rather than their values, so each dependency is resolved only when get()
  // runs, not when the factory is built.
  private final Provider<UserIsAuthenticatedUseCase> userIsAuthenticatedUseCaseProvider;

  private final Provider<RefreshActivatedFeaturesUseCase> refreshActivatedFeaturesUseCaseProvider;

  private final Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider;

  public SplashScreenViewModel_Factory(
      Provider<UserIsAuthenticatedUseCase> userIsAuthenticatedUseCaseProvider,
      Provider<RefreshActivatedFeaturesUseCase> refreshActivatedFeaturesUseCaseProvider,
      Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider) {
    this.userIsAuthenticatedUseCaseProvider = userIsAuthenticatedUseCaseProvider;
    this.refreshActivatedFeaturesUseCaseProvider = refreshActivatedFeaturesUseCaseProvider;
    this.showWhymprOfferRepositoryProvider = showWhymprOfferRepositoryProvider;
  }

  @Override
  public SplashScreenViewModel get() {
    // Providers are read in constructor argument order, and a new view model is built on every
    // call; nothing is cached here.
    return newInstance(userIsAuthenticatedUseCaseProvider.get(), refreshActivatedFeaturesUseCaseProvider.get(), showWhymprOfferRepositoryProvider.get());
  }

  public static SplashScreenViewModel_Factory create(
      Provider<UserIsAuthenticatedUseCase> userIsAuthenticatedUseCaseProvider,
      Provider<RefreshActivatedFeaturesUseCase> refreshActivatedFeaturesUseCaseProvider,
      Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider) {
    return new SplashScreenViewModel_Factory(userIsAuthenticatedUseCaseProvider, refreshActivatedFeaturesUseCaseProvider, showWhymprOfferRepositoryProvider);
  }

  // Changing the view model's constructor parameters means this signature and both call sites must
  // change in the same order.
  public static SplashScreenViewModel newInstance(
      UserIsAuthenticatedUseCase userIsAuthenticatedUseCase,
      RefreshActivatedFeaturesUseCase refreshActivatedFeaturesUseCase,
      ShowWhymprOfferRepository showWhymprOfferRepository) {
    return new SplashScreenViewModel(userIsAuthenticatedUseCase, refreshActivatedFeaturesUseCase, showWhymprOfferRepository);
  }
}
