/*
 * A Dagger factory obtains the GeocodingRepository from
 * IgnModule.INSTANCE.providesGeocodingRepository, feeding it the datasource resolved from the
 * stored provider. GeocodingRepository_Factory builds the same type by calling the constructor
 * directly instead.
 */
package com.telvarel.ign.di;

import com.telvarel.ign.data.GeocodingApiDatasource;
import com.telvarel.ign.data.GeocodingRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IgnModule_ProvidesGeocodingRepositoryFactory implements Factory<GeocodingRepository> {
  private final Provider<GeocodingApiDatasource> datasourceProvider;

  public IgnModule_ProvidesGeocodingRepositoryFactory(
      Provider<GeocodingApiDatasource> datasourceProvider) {
    this.datasourceProvider = datasourceProvider;
  }

  @Override
  public GeocodingRepository get() {
    // The datasource is resolved on each get call, so any reuse of one instance depends on the
    // provider passed to create.
    return providesGeocodingRepository(datasourceProvider.get());
  }

  public static IgnModule_ProvidesGeocodingRepositoryFactory create(
      Provider<GeocodingApiDatasource> datasourceProvider) {
    return new IgnModule_ProvidesGeocodingRepositoryFactory(datasourceProvider);
  }

  public static GeocodingRepository providesGeocodingRepository(GeocodingApiDatasource datasource) {
    // checkNotNullFromProvides turns a null repository from the module into a
    // NullPointerException.
    return Preconditions.checkNotNullFromProvides(IgnModule.INSTANCE.providesGeocodingRepository(datasource));
  }
}
