/*
 * Dagger factory for WhymprOfferViewModel, whose only dependency is a ShowWhymprOfferRepository.
 * Each get call resolves the repository through the stored provider and hands it to newInstance,
 * so every call builds a new view model. Whether the repository is shared between those view
 * models depends on how that provider is scoped.
 */
package com.telvarel.subscriptions.whymprtrial;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class WhymprOfferViewModel_Factory implements Factory<WhymprOfferViewModel> {
  private final Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider;

  public WhymprOfferViewModel_Factory(
      Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider) {
    this.showWhymprOfferRepositoryProvider = showWhymprOfferRepositoryProvider;
  }

  @Override
  public WhymprOfferViewModel get() {
    return newInstance(showWhymprOfferRepositoryProvider.get());
  }

  public static WhymprOfferViewModel_Factory create(
      Provider<ShowWhymprOfferRepository> showWhymprOfferRepositoryProvider) {
    return new WhymprOfferViewModel_Factory(showWhymprOfferRepositoryProvider);
  }

  public static WhymprOfferViewModel newInstance(
      ShowWhymprOfferRepository showWhymprOfferRepository) {
    return new WhymprOfferViewModel(showWhymprOfferRepository);
  }
}
