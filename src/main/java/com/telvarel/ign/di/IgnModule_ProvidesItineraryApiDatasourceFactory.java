/*
 * A Dagger factory creates the ItineraryApiDatasource. It hands the Retrofit resolved from the
 * stored provider to IgnModule.INSTANCE.providesItineraryApiDatasource.
 */
package com.telvarel.ign.di;

import com.telvarel.ign.itinerary.ItineraryApiDatasource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IgnModule_ProvidesItineraryApiDatasourceFactory implements Factory<ItineraryApiDatasource> {
  private final Provider<Retrofit> retrofitProvider;

  public IgnModule_ProvidesItineraryApiDatasourceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ItineraryApiDatasource get() {
    // Retrofit is fetched from the provider on every call, so this factory holds no instance of
    // its own.
    return providesItineraryApiDatasource(retrofitProvider.get());
  }

  public static IgnModule_ProvidesItineraryApiDatasourceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new IgnModule_ProvidesItineraryApiDatasourceFactory(retrofitProvider);
  }

  public static ItineraryApiDatasource providesItineraryApiDatasource(Retrofit retrofit) {
    // The module's result goes through checkNotNullFromProvides, which throws NullPointerException
    // on null.
    return Preconditions.checkNotNullFromProvides(IgnModule.INSTANCE.providesItineraryApiDatasource(retrofit));
  }
}
