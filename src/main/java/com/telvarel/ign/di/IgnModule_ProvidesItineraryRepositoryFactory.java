/*
 * A Dagger factory supplies the ItineraryRepository. get resolves an ItineraryApiDatasource and
 * passes it to IgnModule.INSTANCE.providesItineraryRepository, which must return a non-null
 * repository.
 */
package com.telvarel.ign.di;

import com.telvarel.ign.itinerary.ItineraryApiDatasource;
import com.telvarel.ign.itinerary.ItineraryRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IgnModule_ProvidesItineraryRepositoryFactory implements Factory<ItineraryRepository> {
  private final Provider<ItineraryApiDatasource> datasourceProvider;

  public IgnModule_ProvidesItineraryRepositoryFactory(
      Provider<ItineraryApiDatasource> datasourceProvider) {
    this.datasourceProvider = datasourceProvider;
  }

  @Override
  public ItineraryRepository get() {
    // The datasource provider is called on each get, so this factory keeps no instance between
    // calls.
    return providesItineraryRepository(datasourceProvider.get());
  }

  public static IgnModule_ProvidesItineraryRepositoryFactory create(
      Provider<ItineraryApiDatasource> datasourceProvider) {
    return new IgnModule_ProvidesItineraryRepositoryFactory(datasourceProvider);
  }

  public static ItineraryRepository providesItineraryRepository(
      ItineraryApiDatasource datasource) {
    // A null repository from the module throws NullPointerException here instead of reaching
    // NewItineraryService or other dependants.
    return Preconditions.checkNotNullFromProvides(IgnModule.INSTANCE.providesItineraryRepository(datasource));
  }
}
