/*
 * Builds LogoutUseCase from a ClearAccountDataUseCase, a LogoutRepository and a
 * ShowWhymprOfferRepository. get() resolves the three in order and forwards them to
 * WhymprApi.INSTANCE.providesLogoutUseCase. The login use case factory takes a LogoutUseCase
 * provider too, so a change to these inputs can affect login construction as well.
 */
package com.telvarel.common.data;

import com.telvarel.account.domain.ClearAccountDataUseCase;
import com.telvarel.connection.logout.LogoutRepository;
import com.telvarel.connection.logout.LogoutUseCase;
import com.telvarel.subscriptions.whymprtrial.ShowWhymprOfferRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WhymprApi_ProvidesLogoutUseCaseFactory implements Factory<LogoutUseCase> {
  /**
   * All three providers are stored as given; create() and the constructor perform no null checks
   * on them.
   */
  private final Provider<ClearAccountDataUseCase> clearAccountDataUseCaseProvider;

  private final Provider<LogoutRepository> logoutRepositoryProvider;

  private final Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider;

  public WhymprApi_ProvidesLogoutUseCaseFactory(
      Provider<ClearAccountDataUseCase> clearAccountDataUseCaseProvider,
      Provider<LogoutRepository> logoutRepositoryProvider,
      Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider) {
    this.clearAccountDataUseCaseProvider = clearAccountDataUseCaseProvider;
    this.logoutRepositoryProvider = logoutRepositoryProvider;
    this.showWhymprOfferRepositoryProvider = showWhymprOfferRepositoryProvider;
  }

  @Override
  public LogoutUseCase get() {
    // Resolution order is clear-account-data, logout repository, then offer repository, following
    // left-to-right argument evaluation.
    return providesLogoutUseCase(clearAccountDataUseCaseProvider.get(), logoutRepositoryProvider.get(), showWhymprOfferRepositoryProvider.get());
  }

  public static WhymprApi_ProvidesLogoutUseCaseFactory create(
      Provider<ClearAccountDataUseCase> clearAccountDataUseCaseProvider,
      Provider<LogoutRepository> logoutRepositoryProvider,
      Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider) {
    return new WhymprApi_ProvidesLogoutUseCaseFactory(clearAccountDataUseCaseProvider, logoutRepositoryProvider, showWhymprOfferRepositoryProvider);
  }

  public static LogoutUseCase providesLogoutUseCase(
      ClearAccountDataUseCase clearAccountDataUseCase, LogoutRepository logoutRepository,
      ShowWhymprOfferRepository showWhymprOfferRepository) {
    // checkNotNullFromProvides rejects a null use case from the module with a
    // NullPointerException.
    return Preconditions.<LogoutUseCase>checkNotNullFromProvides(WhymprApi.INSTANCE.providesLogoutUseCase(clearAccountDataUseCase, logoutRepository, showWhymprOfferRepository));
  }
}
