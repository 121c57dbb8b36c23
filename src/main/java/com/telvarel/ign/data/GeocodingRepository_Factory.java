/*
 * A Dagger factory builds GeocodingRepository through its constructor. It pulls a
 * GeocodingApiDatasource from the stored provider on each get call.
 */
package com.telvarel.ign.data;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GeocodingRepository_Factory implements Factory<GeocodingRepository> {
  private final Provider<GeocodingApiDatasource> datasourceProvider;

  public GeocodingRepository_Factory(Provider<GeocodingApiDatasource> datasourceProvider) {
    this.datasourceProvider = datasourceProvider;
  }

  @Override
  public GeocodingRepository get() {
    return newInstance(datasourceProvider.get());
  }

  public static GeocodingRepository_Factory create(
      Provider<GeocodingApiDatasource> datasourceProvider) {
    return new GeocodingRepository_Factory(datasourceProvider);
  }

  // Builds the repository from an already resolved datasource. get delegates here after resolving
  // the provider.
  public static GeocodingRepository newInstance(GeocodingApiDatasource datasource) {
    return new GeocodingRepository(datasource);
  }
}
