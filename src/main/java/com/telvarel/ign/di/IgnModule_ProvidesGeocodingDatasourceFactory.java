/*
 * A Dagger factory turns a Retrofit instance into a GeocodingApiDatasource through
 * IgnModule.INSTANCE.providesGeocodingDatasource, resolving the Retrofit provider on each get.
 */
package com.telvarel.ign.di;

import com.telvarel.ign.data.GeocodingApiDatasource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IgnModule_ProvidesGeocodingDatasourceFactory implements Factory<GeocodingApiDatasource> {
  private final Provider<Retrofit> retrofitProvider;

  public IgnModule_ProvidesGeocodingDatasourceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public GeocodingApiDatasource get() {
    return providesGeocodingDatasource(retrofitProvider.get());
  }

  // create only wraps the provider; Retrofit is not resolved when the factory is created.
  public static IgnModule_ProvidesGeocodingDatasourceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new IgnModule_ProvidesGeocodingDatasourceFactory(retrofitProvider);
  }

  public static GeocodingApiDatasource providesGeocodingDatasource(Retrofit retrofit) {
    // A null result from the module method fails here with NullPointerException instead of passing
    // into dependants.
    return Preconditions.checkNotNullFromProvides(IgnModule.INSTANCE.providesGeocodingDatasource(retrofit));
  }
}
