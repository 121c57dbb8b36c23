/*
 * Dagger factory that asks its provider for the push device id datasource at each get and passes
 * it to the module object, which returns the repository.
 */
package com.telvarel.common.data;

import com.telvarel.connection.login.data.PushDeviceIdApiDatasource;
import com.telvarel.connection.login.data.PushDeviceIdRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides PushDeviceIdRepository over its endpoint.
 */
public final class WhymprApi_ProvidesPushDeviceIdRepositoryFactory implements Factory<PushDeviceIdRepository> {
  private final Provider<PushDeviceIdApiDatasource> pushDeviceIdApiDatasourceProvider;

  /**
   * Only keeps the provider, so nothing is created until get runs.
   */
  public WhymprApi_ProvidesPushDeviceIdRepositoryFactory(Provider<PushDeviceIdApiDatasource> pushDeviceIdApiDatasourceProvider) {
    this.pushDeviceIdApiDatasourceProvider = pushDeviceIdApiDatasourceProvider;
  }

  @Override
  public PushDeviceIdRepository get() {
    // Whether each get yields a new repository depends on the scope Dagger gives this binding.
    return providesPushDeviceIdRepository(pushDeviceIdApiDatasourceProvider.get());
  }

  public static WhymprApi_ProvidesPushDeviceIdRepositoryFactory create(Provider<PushDeviceIdApiDatasource> pushDeviceIdApiDatasourceProvider) {
    return new WhymprApi_ProvidesPushDeviceIdRepositoryFactory(pushDeviceIdApiDatasourceProvider);
  }

  public static PushDeviceIdRepository providesPushDeviceIdRepository(PushDeviceIdApiDatasource pushDeviceIdApiDatasource) {
    // A null repository from the module is turned into a NullPointerException here.
    return Preconditions.<PushDeviceIdRepository>checkNotNullFromProvides(WhymprApi.INSTANCE.providesPushDeviceIdRepository(pushDeviceIdApiDatasource));
  }
}
