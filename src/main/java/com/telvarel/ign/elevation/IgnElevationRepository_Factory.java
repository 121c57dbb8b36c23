/*
 * Builds elevation repositories for the dependency graph: get() pulls a datasource from the stored
 * provider and passes it to newInstance, which calls the constructor, so each get() call yields a
 * new repository wrapped around whatever datasource the provider returns.
 */
package com.telvarel.ign.elevation;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IgnElevationRepository_Factory implements Factory<IgnElevationRepository> {
  private final Provider<IgnElevationApiDatasource> datasourceProvider;

  public IgnElevationRepository_Factory(Provider<IgnElevationApiDatasource> datasourceProvider) {
    this.datasourceProvider = datasourceProvider;
  }

  @Override
  public IgnElevationRepository get() {
    return newInstance(datasourceProvider.get());
  }

  public static IgnElevationRepository_Factory create(
      Provider<IgnElevationApiDatasource> datasourceProvider) {
    return new IgnElevationRepository_Factory(datasourceProvider);
  }

  public static IgnElevationRepository newInstance(IgnElevationApiDatasource datasource) {
    return new IgnElevationRepository(datasource);
  }
}
