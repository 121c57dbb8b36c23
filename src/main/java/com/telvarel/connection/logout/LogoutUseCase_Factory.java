/*
 * Creates LogoutUseCase instances from three providers: account-data clearing, the logout
 * repository, and ShowWhymprOfferRepository. Each get call resolves all three providers anew and
 * passes the results through newInstance to the constructor. This factory keeps no instance
 * between calls.
 */
package com.telvarel.connection.logout;

import com.telvarel.account.domain.ClearAccountDataUseCase;
import com.telvarel.subscriptions.whymprtrial.ShowWhymprOfferRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LogoutUseCase_Factory implements Factory<LogoutUseCase> {
  private final Provider<ClearAccountDataUseCase> clearAccountDataUseCaseProvider;

  private final Provider<LogoutRepository> logoutRepositoryProvider;

  private final Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider;

  public LogoutUseCase_Factory(Provider<ClearAccountDataUseCase> clearAccountDataUseCaseProvider,
      Provider<LogoutRepository> logoutRepositoryProvider,
      Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider) {
    this.clearAccountDataUseCaseProvider = clearAccountDataUseCaseProvider;
    this.logoutRepositoryProvider = logoutRepositoryProvider;
    this.showWhymprOfferRepositoryProvider = showWhymprOfferRepositoryProvider;
  }

  @Override
  public LogoutUseCase get() {
    // Arguments are evaluated left to right, so if one provider throws, the later providers never
    // run and no use case is built.
    return newInstance(clearAccountDataUseCaseProvider.get(), logoutRepositoryProvider.get(), showWhymprOfferRepositoryProvider.get());
  }

  /**
   * Returns a new factory on every call. The providers are stored as given, with no null checks.
   */
  public static LogoutUseCase_Factory create(
      Provider<ClearAccountDataUseCase> clearAccountDataUseCaseProvider,
      Provider<LogoutRepository> logoutRepositoryProvider,
      Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider) {
    return new LogoutUseCase_Factory(clearAccountDataUseCaseProvider, logoutRepositoryProvider, showWhymprOfferRepositoryProvider);
  }

  /**
   * Direct constructor path; the argument order matches the three provider fields.
   */
  public static LogoutUseCase newInstance(ClearAccountDataUseCase clearAccountDataUseCase,
      LogoutRepository logoutRepository, ShowWhymprOfferRepository showWhymprOfferRepository) {
    return new LogoutUseCase(clearAccountDataUseCase, logoutRepository, showWhymprOfferRepository);
  }
}
