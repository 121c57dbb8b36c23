/*
 * Builds SignupUseCase objects for Dagger from three dependencies: an AccountRepository, a
 * LoginUseCase and a ShowWhymprOfferRepository, each held behind its own Provider. get asks every
 * provider for a value on each call and passes the three to newInstance in that order. Whether two
 * calls share dependencies therefore depends on how each provider is scoped, not on this class.
 */
package com.telvarel.connection.signup.domain;

import com.telvarel.account.data.AccountRepository;
import com.telvarel.connection.login.domain.LoginUseCase;
import com.telvarel.subscriptions.whymprtrial.ShowWhymprOfferRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SignupUseCase_Factory implements Factory<SignupUseCase> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<LoginUseCase> loginUseCaseProvider;

  private final Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider;

  public SignupUseCase_Factory(Provider<AccountRepository> accountRepositoryProvider,
      Provider<LoginUseCase> loginUseCaseProvider,
      Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.loginUseCaseProvider = loginUseCaseProvider;
    this.showWhymprOfferRepositoryProvider = showWhymprOfferRepositoryProvider;
  }

  @Override
  public SignupUseCase get() {
    // Providers are resolved left to right, so if one throws, the later ones are never asked and
    // no SignupUseCase is built.
    return newInstance(accountRepositoryProvider.get(), loginUseCaseProvider.get(), showWhymprOfferRepositoryProvider.get());
  }

  public static SignupUseCase_Factory create(
      Provider<AccountRepository> accountRepositoryProvider,
      Provider<LoginUseCase> loginUseCaseProvider,
      Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider) {
    return new SignupUseCase_Factory(accountRepositoryProvider, loginUseCaseProvider, showWhymprOfferRepositoryProvider);
  }

  /**
   * Builds directly from dependencies already in hand, bypassing the providers; the argument order
   * must match the SignupUseCase constructor.
   */
  public static SignupUseCase newInstance(AccountRepository accountRepository,
      LoginUseCase loginUseCase, ShowWhymprOfferRepository showWhymprOfferRepository) {
    return new SignupUseCase(accountRepository, loginUseCase, showWhymprOfferRepository);
  }
}
