/*
 * Builds AccountPreferenceViewModel objects from an AccountRepository, a LogoutUseCase and a
 * UserIsAuthenticatedUseCase. Each get() queries all three providers and calls newInstance.
 * newInstance passes the three values to the constructor in that same order. create only wraps the
 * providers, and a caller that already holds the dependencies can call newInstance directly.
 */
package com.telvarel.account.settings;

import com.telvarel.account.data.AccountRepository;
import com.telvarel.connection.domain.UserIsAuthenticatedUseCase;
import com.telvarel.connection.logout.LogoutUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AccountPreferenceViewModel_Factory implements Factory<AccountPreferenceViewModel> {
  /**
   * The providers are stored unresolved, so no dependency is built until get() runs. A dependency
   * that fails to build shows up only at that point.
   */
  private final Provider<AccountRepository> repositoryProvider;

  private final Provider<LogoutUseCase> logoutUseCaseProvider;

  private final Provider<UserIsAuthenticatedUseCase> userIsAuthenticatedUseCaseProvider;

  public AccountPreferenceViewModel_Factory(Provider<AccountRepository> repositoryProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider,
      Provider<UserIsAuthenticatedUseCase> userIsAuthenticatedUseCaseProvider) {
    this.repositoryProvider = repositoryProvider;
    this.logoutUseCaseProvider = logoutUseCaseProvider;
    this.userIsAuthenticatedUseCaseProvider = userIsAuthenticatedUseCaseProvider;
  }

  @Override
  public AccountPreferenceViewModel get() {
    // The three providers are read left to right in constructor order. The parameter types all
    // differ, so swapping two arguments would fail to compile rather than bind the wrong value.
    return newInstance(repositoryProvider.get(), logoutUseCaseProvider.get(), userIsAuthenticatedUseCaseProvider.get());
  }

  public static AccountPreferenceViewModel_Factory create(
      Provider<AccountRepository> repositoryProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider,
      Provider<UserIsAuthenticatedUseCase> userIsAuthenticatedUseCaseProvider) {
    return new AccountPreferenceViewModel_Factory(repositoryProvider, logoutUseCaseProvider, userIsAuthenticatedUseCaseProvider);
  }

  public static AccountPreferenceViewModel newInstance(AccountRepository repository,
      LogoutUseCase logoutUseCase, UserIsAuthenticatedUseCase userIsAuthenticatedUseCase) {
    return new AccountPreferenceViewModel(repository, logoutUseCase, userIsAuthenticatedUseCase);
  }
}
