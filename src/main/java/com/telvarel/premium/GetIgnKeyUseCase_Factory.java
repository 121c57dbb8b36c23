/*
 * Builds GetIgnKeyUseCase instances for Dagger. On every get() call it asks each of its three
 * providers for a value and passes those values straight to the use case's constructor through
 * newInstance.
 */
package com.telvarel.premium;

import com.telvarel.Eloge;
import com.telvarel.Logger;
import com.telvarel.account.controlledfeatures.ControlledFeatureRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetIgnKeyUseCase_Factory implements Factory<GetIgnKeyUseCase> {
  /**
   * Each provider is held rather than its value, so every dependency is resolved when get() runs,
   * not when the factory is built.
   */
  private final Provider<Eloge> elogeProvider;

  private final Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider;

  private final Provider<Logger> loggerProvider;

  public GetIgnKeyUseCase_Factory(Provider<Eloge> elogeProvider,
      Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider,
      Provider<Logger> loggerProvider) {
    this.elogeProvider = elogeProvider;
    this.controlledFeatureRepositoryProvider = controlledFeatureRepositoryProvider;
    this.loggerProvider = loggerProvider;
  }

  @Override
  public GetIgnKeyUseCase get() {
    // Providers are read in the order of the constructor's arguments: Eloge, then
    // ControlledFeatureRepository, then Logger. Each call returns a new use case, so any sharing
    // of dependencies comes only from how the providers are scoped.
    return newInstance(elogeProvider.get(), controlledFeatureRepositoryProvider.get(), loggerProvider.get());
  }

  public static GetIgnKeyUseCase_Factory create(Provider<Eloge> elogeProvider,
      Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider,
      Provider<Logger> loggerProvider) {
    return new GetIgnKeyUseCase_Factory(elogeProvider, controlledFeatureRepositoryProvider, loggerProvider);
  }

  /**
   * A static path for callers that already hold the three dependencies and need no providers.
   */
  public static GetIgnKeyUseCase newInstance(Eloge eloge,
      ControlledFeatureRepository controlledFeatureRepository, Logger logger) {
    return new GetIgnKeyUseCase(eloge, controlledFeatureRepository, logger);
  }
}
