/*
 * A Dagger factory produces the IgnElevationRepository. get resolves an IgnElevationApiDatasource
 * from the stored provider and passes it to IgnModule.INSTANCE.providesIgnElevationRepository.
 */
package com.telvarel.ign.di;

import com.telvarel.ign.elevation.IgnElevationApiDatasource;
import com.telvarel.ign.elevation.IgnElevationRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IgnModule_ProvidesIgnElevationRepositoryFactory implements Factory<IgnElevationRepository> {
  private final Provider<IgnElevationApiDatasource> datasourceProvider;

  public IgnModule_ProvidesIgnElevationRepositoryFactory(
      Provider<IgnElevationApiDatasource> datasourceProvider) {
    this.datasourceProvider = datasourceProvider;
  }

  @Override
  public IgnElevationRepository get() {
    return providesIgnElevationRepository(datasourceProvider.get());
  }

  // Stores the provider without calling it, so creating the factory builds no datasource.
  public static IgnModule_ProvidesIgnElevationRepositoryFactory create(
      Provider<IgnElevationApiDatasource> datasourceProvider) {
    return new IgnModule_ProvidesIgnElevationRepositoryFactory(datasourceProvider);
  }

  public static IgnElevationRepository providesIgnElevationRepository(
      IgnElevationApiDatasource datasource) {
    // A null from the module method becomes a NullPointerException here, so callers never receive
    // a null repository.
    return Preconditions.checkNotNullFromProvides(IgnModule.INSTANCE.providesIgnElevationRepository(datasource));
  }
}
