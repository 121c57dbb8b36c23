/*
 * Dagger factory for SystemInfoProvider, built from an AccountRepository and a
 * ControlledFeatureRepository. The two providers are stored either by the constructor or by
 * create. On each call, get resolves them in that order and passes both to newInstance, which
 * invokes the SystemInfoProvider constructor. The factory keeps no built instance itself, so
 * whether callers share one SystemInfoProvider depends on how the graph wraps this factory.
 */
package com.telvarel.support;

import com.telvarel.account.controlledfeatures.ControlledFeatureRepository;
import com.telvarel.account.data.AccountRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SystemInfoProvider_Factory implements Factory<SystemInfoProvider> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider;

  public SystemInfoProvider_Factory(Provider<AccountRepository> accountRepositoryProvider,
      Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.controlledFeatureRepositoryProvider = controlledFeatureRepositoryProvider;
  }

  @Override
  public SystemInfoProvider get() {
    // Both providers are resolved again on every call, and nothing here keeps the result.
    return newInstance(accountRepositoryProvider.get(), controlledFeatureRepositoryProvider.get());
  }

  public static SystemInfoProvider_Factory create(
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider) {
    return new SystemInfoProvider_Factory(accountRepositoryProvider, controlledFeatureRepositoryProvider);
  }

  public static SystemInfoProvider newInstance(AccountRepository accountRepository,
      ControlledFeatureRepository controlledFeatureRepository) {
    return new SystemInfoProvider(accountRepository, controlledFeatureRepository);
  }
}
