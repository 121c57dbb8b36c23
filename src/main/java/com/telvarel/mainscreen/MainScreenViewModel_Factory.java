/*
 * Constructs the main screen view model from one provider of the offer-display repository.
 * create() only wraps that provider and resolves nothing; each get() call then resolves it and
 * passes the result to newInstance, so every call builds a separate view model.
 */
package com.telvarel.mainscreen;

import com.telvarel.subscriptions.whymprtrial.ShowWhymprOfferRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainScreenViewModel_Factory implements Factory<MainScreenViewModel> {
  private final Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider;

  public MainScreenViewModel_Factory(
      Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider) {
    this.showWhymprOfferRepositoryProvider = showWhymprOfferRepositoryProvider;
  }

  @Override
  public MainScreenViewModel get() {
    return newInstance(showWhymprOfferRepositoryProvider.get());
  }

  public static MainScreenViewModel_Factory create(
      Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider) {
    return new MainScreenViewModel_Factory(showWhymprOfferRepositoryProvider);
  }

  public static MainScreenViewModel newInstance(
      ShowWhymprOfferRepository showWhymprOfferRepository) {
    return new MainScreenViewModel(showWhymprOfferRepository);
  }
}
