/*
 * A Dagger factory builds ReverseGeocodingRepository by calling its constructor directly. Each get
 * passes it the ReverseGeocodingApiDatasource resolved from the stored provider.
 */
package com.telvarel.ign.data;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ReverseGeocodingRepository_Factory implements Factory<ReverseGeocodingRepository> {
  // This provider is only resolved inside get, so no datasource is requested when the factory is
  // created.
  private final Provider<ReverseGeocodingApiDatasource> datasourceProvider;

  public ReverseGeocodingRepository_Factory(
      Provider<ReverseGeocodingApiDatasource> datasourceProvider) {
    this.datasourceProvider = datasourceProvider;
  }

  @Override
  public ReverseGeocodingRepository get() {
    return newInstance(datasourceProvider.get());
  }

  public static ReverseGeocodingRepository_Factory create(
      Provider<ReverseGeocodingApiDatasource> datasourceProvider) {
    return new ReverseGeocodingRepository_Factory(datasourceProvider);
  }

  public static ReverseGeocodingRepository newInstance(ReverseGeocodingApiDatasource datasource) {
    return new ReverseGeocodingRepository(datasource);
  }
}
