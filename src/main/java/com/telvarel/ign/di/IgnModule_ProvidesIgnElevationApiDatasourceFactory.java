/*
 * A Dagger factory builds the IgnElevationApiDatasource by resolving the Retrofit provider and
 * passing that instance to IgnModule.INSTANCE.providesIgnElevationApiDatasource.
 */
package com.telvarel.ign.di;

import com.telvarel.ign.elevation.IgnElevationApiDatasource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IgnModule_ProvidesIgnElevationApiDatasourceFactory implements Factory<IgnElevationApiDatasource> {
  private final Provider<Retrofit> retrofitProvider;

  public IgnModule_ProvidesIgnElevationApiDatasourceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public IgnElevationApiDatasource get() {
    // Each get resolves Retrofit from its provider again, so whether one instance is shared is
    // decided by that provider, not here.
    return providesIgnElevationApiDatasource(retrofitProvider.get());
  }

  public static IgnModule_ProvidesIgnElevationApiDatasourceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new IgnModule_ProvidesIgnElevationApiDatasourceFactory(retrofitProvider);
  }

  public static IgnElevationApiDatasource providesIgnElevationApiDatasource(Retrofit retrofit) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(IgnModule.INSTANCE.providesIgnElevationApiDatasource(retrofit));
  }
}
