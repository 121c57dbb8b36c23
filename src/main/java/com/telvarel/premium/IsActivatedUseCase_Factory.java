/*
 * Supplies IsActivatedUseCase to Dagger. On every get() call it resolves an Eloge and a
 * ControlledFeatureRepository from its providers and passes them to newInstance, which calls the
 * use case's constructor.
 */
package com.telvarel.premium;

import com.telvarel.Eloge;
import com.telvarel.account.controlledfeatures.ControlledFeatureRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IsActivatedUseCase_Factory implements Factory<IsActivatedUseCase> {
  private final Provider<Eloge> elogeProvider;

  private final Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider;

  public IsActivatedUseCase_Factory(Provider<Eloge> elogeProvider,
      Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider) {
    this.elogeProvider = elogeProvider;
    this.controlledFeatureRepositoryProvider = controlledFeatureRepositoryProvider;
  }

  @Override
  public IsActivatedUseCase get() {
    // Each call builds a new use case; whether the two dependencies are shared depends on how
    // their providers are scoped.
    return newInstance(elogeProvider.get(), controlledFeatureRepositoryProvider.get());
  }

  /**
   * This only wraps the public constructor, so either one gives an equivalent factory.
   */
  public static IsActivatedUseCase_Factory create(Provider<Eloge> elogeProvider,
      Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider) {
    return new IsActivatedUseCase_Factory(elogeProvider, controlledFeatureRepositoryProvider);
  }

  public static IsActivatedUseCase newInstance(Eloge eloge,
      ControlledFeatureRepository controlledFeatureRepository) {
    return new IsActivatedUseCase(eloge, controlledFeatureRepository);
  }
}
