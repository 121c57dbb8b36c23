/*
 * Assembles the search view model from a geocoding repository and the search history repository,
 * each reached through its own provider field. get() resolves both and passes them to newInstance,
 * which builds a separate view model on every call; newInstance also lets callers pass in ready
 * instances without any providers.
 */
package com.telvarel.pois.search;

import com.telvarel.ign.data.GeocodingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PoiSearchViewModel_Factory implements Factory<PoiSearchViewModel> {
  private final Provider<GeocodingRepository> geocodingRepositoryProvider;

  private final Provider<PoiSearchHistoryRepository> searchHistoryRepositoryProvider;

  public PoiSearchViewModel_Factory(Provider<GeocodingRepository> geocodingRepositoryProvider,
      Provider<PoiSearchHistoryRepository> searchHistoryRepositoryProvider) {
    this.geocodingRepositoryProvider = geocodingRepositoryProvider;
    this.searchHistoryRepositoryProvider = searchHistoryRepositoryProvider;
  }

  @Override
  public PoiSearchViewModel get() {
    // Argument order matches the constructor: geocoding repository first, history repository
    // second.
    return newInstance(geocodingRepositoryProvider.get(), searchHistoryRepositoryProvider.get());
  }

  public static PoiSearchViewModel_Factory create(
      Provider<GeocodingRepository> geocodingRepositoryProvider,
      Provider<PoiSearchHistoryRepository> searchHistoryRepositoryProvider) {
    return new PoiSearchViewModel_Factory(geocodingRepositoryProvider, searchHistoryRepositoryProvider);
  }

  public static PoiSearchViewModel newInstance(GeocodingRepository geocodingRepository,
      PoiSearchHistoryRepository searchHistoryRepository) {
    return new PoiSearchViewModel(geocodingRepository, searchHistoryRepository);
  }
}
