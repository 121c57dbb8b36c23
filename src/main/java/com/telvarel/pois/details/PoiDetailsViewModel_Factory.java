/*
 * Builds the point-of-interest details view model around a reverse geocoding repository. The
 * constructor only stores the provider; each get() then resolves it and calls newInstance, which
 * constructs a new view model, and create() is the static way to obtain the factory.
 */
package com.telvarel.pois.details;

import com.telvarel.ign.data.ReverseGeocodingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PoiDetailsViewModel_Factory implements Factory<PoiDetailsViewModel> {
  private final Provider<ReverseGeocodingRepository> repositoryProvider;

  public PoiDetailsViewModel_Factory(Provider<ReverseGeocodingRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public PoiDetailsViewModel get() {
    return newInstance(repositoryProvider.get());
  }

  public static PoiDetailsViewModel_Factory create(
      Provider<ReverseGeocodingRepository> repositoryProvider) {
    return new PoiDetailsViewModel_Factory(repositoryProvider);
  }

  public static PoiDetailsViewModel newInstance(ReverseGeocodingRepository repository) {
    return new PoiDetailsViewModel(repository);
  }
}
