/*
 * Builds ClearAccountDataUseCase objects for Dagger. Each get() takes a
 * ControlledFeatureRepository and a LogoutRepository from the two stored providers and passes them
 * to the constructor. create wraps two providers in a new factory. newInstance lets a caller that
 * already holds both repositories build the use case without any provider.
 */
package com.telvarel.account.domain;

import com.telvarel.account.controlledfeatures.ControlledFeatureRepository;
import com.telvarel.connection.logout.LogoutRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ClearAccountDataUseCase_Factory implements Factory<ClearAccountDataUseCase> {
  /**
   * The provider is stored, not resolved, so nothing is built until get() runs. Whether each call
   * shares one repository or gets a new one is up to the provider.
   */
  private final Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider;

  private final Provider<LogoutRepository> logoutRepositoryProvider;

  public ClearAccountDataUseCase_Factory(
      Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider,
      Provider<LogoutRepository> logoutRepositoryProvider) {
    this.controlledFeatureRepositoryProvider = controlledFeatureRepositoryProvider;
    this.logoutRepositoryProvider = logoutRepositoryProvider;
  }

  @Override
  public ClearAccountDataUseCase get() {
    // The two providers are read in constructor order, feature repository first and logout
    // repository second, and both are read again on every call.
    return newInstance(controlledFeatureRepositoryProvider.get(), logoutRepositoryProvider.get());
  }

  public static ClearAccountDataUseCase_Factory create(
      Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider,
      Provider<LogoutRepository> logoutRepositoryProvider) {
    return new ClearAccountDataUseCase_Factory(controlledFeatureRepositoryProvider, logoutRepositoryProvider);
  }

  public static ClearAccountDataUseCase newInstance(
      ControlledFeatureRepository controlledFeatureRepository, LogoutRepository logoutRepository) {
    return new ClearAccountDataUseCase(controlledFeatureRepository, logoutRepository);
  }
}
