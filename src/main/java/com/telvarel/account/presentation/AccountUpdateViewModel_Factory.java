/*
 * Supplies AccountUpdateViewModel objects. Each get() reads an AccountRepository from the stored
 * provider and passes it to the constructor. create builds the factory from that provider.
 * newInstance skips the provider when a repository is already at hand.
 */
package com.telvarel.account.presentation;

import com.telvarel.account.data.AccountRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountUpdateViewModel_Factory implements Factory<AccountUpdateViewModel> {
  private final Provider<AccountRepository> repositoryProvider;

  public AccountUpdateViewModel_Factory(Provider<AccountRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public AccountUpdateViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static AccountUpdateViewModel_Factory create(
      Provider<AccountRepository> repositoryProvider) {
    return new AccountUpdateViewModel_Factory(repositoryProvider);
  }

  public static AccountUpdateViewModel newInstance(AccountRepository repository) {
    return new AccountUpdateViewModel(repository);
  }
}
