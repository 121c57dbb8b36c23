/*
 * Supplies SignupUseCase by resolving an AccountRepository, a LoginUseCase and a
 * ShowWhymprOfferRepository, then passing them in that order to WhymprApi's provider method. Each
 * get() resolves all three through their providers again. Whether those are shared instances
 * depends on how the component scopes those providers, not on this class. The result is checked
 * for null before it is returned.
 */
package com.telvarel.common.data;

import com.telvarel.account.data.AccountRepository;
import com.telvarel.connection.login.domain.LoginUseCase;
import com.telvarel.connection.signup.domain.SignupUseCase;
import com.telvarel.subscriptions.whymprtrial.ShowWhymprOfferRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides SignupUseCase: account creation, then login, then the partner offer state.
 */
public final class WhymprApi_ProvidesSignupUseCaseFactory implements Factory<SignupUseCase> {
  private final Provider<AccountRepository> accountRepositoryProvider;

  private final Provider<LoginUseCase> loginUseCaseProvider;

  private final Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider;

  public WhymprApi_ProvidesSignupUseCaseFactory(Provider<AccountRepository> accountRepositoryProvider, Provider<LoginUseCase> loginUseCaseProvider, Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider) {
    this.accountRepositoryProvider = accountRepositoryProvider;
    this.loginUseCaseProvider = loginUseCaseProvider;
    this.showWhymprOfferRepositoryProvider = showWhymprOfferRepositoryProvider;
  }

  @Override
  public SignupUseCase get() {
    // Java evaluates these arguments left to right, so the AccountRepository is obtained first. An
    // exception while building it means the other two are never built.
    return providesSignupUseCase(accountRepositoryProvider.get(), loginUseCaseProvider.get(), showWhymprOfferRepositoryProvider.get());
  }

  public static WhymprApi_ProvidesSignupUseCaseFactory create(Provider<AccountRepository> accountRepositoryProvider, Provider<LoginUseCase> loginUseCaseProvider, Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider) {
    return new WhymprApi_ProvidesSignupUseCaseFactory(accountRepositoryProvider, loginUseCaseProvider, showWhymprOfferRepositoryProvider);
  }

  /**
   * A null use case from WhymprApi becomes a NullPointerException here.
   */
  public static SignupUseCase providesSignupUseCase(AccountRepository accountRepository, LoginUseCase loginUseCase, ShowWhymprOfferRepository showWhymprOfferRepository) {
    return Preconditions.<SignupUseCase>checkNotNullFromProvides(WhymprApi.INSTANCE.providesSignupUseCase(accountRepository, loginUseCase, showWhymprOfferRepository));
  }
}
