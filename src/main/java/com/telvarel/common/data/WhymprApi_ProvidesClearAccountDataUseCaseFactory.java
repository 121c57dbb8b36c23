/*
 * Gives Dagger a ClearAccountDataUseCase that combines a ControlledFeatureRepository and a
 * LogoutRepository. Each get resolves both providers, controlled-feature repository first, and
 * passes them to WhymprApi.providesClearAccountDataUseCase, rejecting a null result. No use case
 * is cached in this factory.
 */
package com.telvarel.common.data;

import com.telvarel.account.controlledfeatures.ControlledFeatureRepository;
import com.telvarel.account.domain.ClearAccountDataUseCase;
import com.telvarel.connection.logout.LogoutRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WhymprApi_ProvidesClearAccountDataUseCaseFactory implements Factory<ClearAccountDataUseCase> {
  // Both dependencies are held as providers, so they are resolved anew on every get call.
  private final Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider;

  private final Provider<LogoutRepository> logoutRepositoryProvider;

  public WhymprApi_ProvidesClearAccountDataUseCaseFactory(
      Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider,
      Provider<LogoutRepository> logoutRepositoryProvider) {
    this.controlledFeatureRepositoryProvider = controlledFeatureRepositoryProvider;
    this.logoutRepositoryProvider = logoutRepositoryProvider;
  }

  @Override
  public ClearAccountDataUseCase get() {
    // The controlled-feature repository is resolved before the logout repository, matching the
    // parameter order of providesClearAccountDataUseCase.
    return providesClearAccountDataUseCase(controlledFeatureRepositoryProvider.get(), logoutRepositoryProvider.get());
  }

  public static WhymprApi_ProvidesClearAccountDataUseCaseFactory create(
      Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider,
      Provider<LogoutRepository> logoutRepositoryProvider) {
    return new WhymprApi_ProvidesClearAccountDataUseCaseFactory(controlledFeatureRepositoryProvider, logoutRepositoryProvider);
  }

  // Static path for callers that already hold both repositories. It applies the same non-null
  // check as get.
  public static ClearAccountDataUseCase providesClearAccountDataUseCase(
      ControlledFeatureRepository controlledFeatureRepository, LogoutRepository logoutRepository) {
    return Preconditions.checkNotNullFromProvides(WhymprApi.INSTANCE.providesClearAccountDataUseCase(controlledFeatureRepository, logoutRepository));
  }
}
