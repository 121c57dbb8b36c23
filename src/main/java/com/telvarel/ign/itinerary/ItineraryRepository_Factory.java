/*
 * Supplies itinerary repositories to the dependency graph: each get() call asks the stored
 * provider for an itinerary datasource and builds a fresh repository around it through the static
 * newInstance, which callers can also use directly without any provider.
 */
package com.telvarel.ign.itinerary;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ItineraryRepository_Factory implements Factory<ItineraryRepository> {
  private final Provider<ItineraryApiDatasource> datasourceProvider;

  public ItineraryRepository_Factory(Provider<ItineraryApiDatasource> datasourceProvider) {
    this.datasourceProvider = datasourceProvider;
  }

  @Override
  public ItineraryRepository get() {
    return newInstance(datasourceProvider.get());
  }

  public static ItineraryRepository_Factory create(
      Provider<ItineraryApiDatasource> datasourceProvider) {
    return new ItineraryRepository_Factory(datasourceProvider);
  }

  public static ItineraryRepository newInstance(ItineraryApiDatasource datasource) {
    return new ItineraryRepository(datasource);
  }
}
