/*
 * Supplies SystemInfoProvider by resolving an AccountRepository and a ControlledFeatureRepository
 * and handing them, in that order, to WhymprApi. The resulting provider is the input that the
 * SupportEmailSender factory asks for. Nothing is cached here: each get() resolves both
 * repositories again.
 */
package com.telvarel.common.data;

import com.telvarel.account.controlledfeatures.ControlledFeatureRepository;
import com.telvarel.account.data.AccountRepository;
import com.telvarel.support.SystemInfoProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides SystemInfoProvider from the account and controlled-feature repositories.
 */
public final class WhymprApi_ProvidesSystemInfoProviderFactory implements Factory<SystemInfoProvider> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider;

  public WhymprApi_ProvidesSystemInfoProviderFactory(Provider<AccountRepository> accountRepositoryProvider, Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.controlledFeatureRepositoryProvider = controlledFeatureRepositoryProvider;
  }

  @Override
  public SystemInfoProvider get() {
    // The account repository is resolved before the controlled-feature one. An exception from the
    // first leaves the second unresolved.
    return providesSystemInfoProvider(accountRepositoryProvider.get(), controlledFeatureRepositoryProvider.get());
  }

  public static WhymprApi_ProvidesSystemInfoProviderFactory create(Provider<AccountRepository> accountRepositoryProvider, Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider) {
    return new WhymprApi_ProvidesSystemInfoProviderFactory(accountRepositoryProvider, controlledFeatureRepositoryProvider);
  }

  /**
   * A null result from WhymprApi throws a NullPointerException here.
   */
  public static SystemInfoProvider providesSystemInfoProvider(AccountRepository accountRepository, ControlledFeatureRepository controlledFeatureRepository) {
    return Preconditions.<SystemInfoProvider>checkNotNullFromProvides(WhymprApi.INSTANCE.providesSystemInfoProvider(accountRepository, controlledFeatureRepository));
  }
}
