/*
 * A Dagger factory builds the ReverseGeocodingApiDatasource. It resolves the Retrofit provider and
 * passes the instance to IgnModule.INSTANCE.providesReverseGeocodingApiDatasource.
 */
package com.telvarel.ign.di;

import com.telvarel.ign.data.ReverseGeocodingApiDatasource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IgnModule_ProvidesReverseGeocodingApiDatasourceFactory implements Factory<ReverseGeocodingApiDatasource> {
  private final Provider<Retrofit> retrofitProvider;

  public IgnModule_ProvidesReverseGeocodingApiDatasourceFactory(
      Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ReverseGeocodingApiDatasource get() {
    // Retrofit is resolved on each call, so whether one instance is reused depends on the
    // provider, not on this factory.
    return providesReverseGeocodingApiDatasource(retrofitProvider.get());
  }

  public static IgnModule_ProvidesReverseGeocodingApiDatasourceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new IgnModule_ProvidesReverseGeocodingApiDatasourceFactory(retrofitProvider);
  }

  public static ReverseGeocodingApiDatasource providesReverseGeocodingApiDatasource(
      Retrofit retrofit) {
    // If the module method returns null, checkNotNullFromProvides throws NullPointerException
    // here.
    return Preconditions.checkNotNullFromProvides(IgnModule.INSTANCE.providesReverseGeocodingApiDatasource(retrofit));
  }
}
