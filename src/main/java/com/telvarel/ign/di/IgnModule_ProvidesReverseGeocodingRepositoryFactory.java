/*
 * A Dagger factory obtains ReverseGeocodingRepository from
 * IgnModule.INSTANCE.providesReverseGeocodingRepository, using the datasource resolved from its
 * provider. ReverseGeocodingRepository_Factory builds the same type through the constructor
 * instead.
 */
package com.telvarel.ign.di;

import com.telvarel.ign.data.ReverseGeocodingApiDatasource;
import com.telvarel.ign.data.ReverseGeocodingRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IgnModule_ProvidesReverseGeocodingRepositoryFactory implements Factory<ReverseGeocodingRepository> {
  private final Provider<ReverseGeocodingApiDatasource> datasourceProvider;

  public IgnModule_ProvidesReverseGeocodingRepositoryFactory(
      Provider<ReverseGeocodingApiDatasource> datasourceProvider) {
    this.datasourceProvider = datasourceProvider;
  }

  @Override
  public ReverseGeocodingRepository get() {
    // The datasource is requested from the provider each time get runs; no result is cached in
    // this factory.
    return providesReverseGeocodingRepository(datasourceProvider.get());
  }

  public static IgnModule_ProvidesReverseGeocodingRepositoryFactory create(
      Provider<ReverseGeocodingApiDatasource> datasourceProvider) {
    return new IgnModule_ProvidesReverseGeocodingRepositoryFactory(datasourceProvider);
  }

  public static ReverseGeocodingRepository providesReverseGeocodingRepository(
      ReverseGeocodingApiDatasource datasource) {
    // checkNotNullFromProvides converts a null repository from the module into
    // NullPointerException, so callers never receive null.
    return Preconditions.checkNotNullFromProvides(IgnModule.INSTANCE.providesReverseGeocodingRepository(datasource));
  }
}
