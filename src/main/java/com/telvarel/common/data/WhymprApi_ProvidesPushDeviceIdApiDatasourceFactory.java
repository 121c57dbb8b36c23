/*
 * Dagger factory that keeps a Retrofit provider and, at each get, hands the Retrofit to the module
 * object to build the push device id datasource.
 */
package com.telvarel.common.data;

import com.telvarel.connection.login.data.PushDeviceIdApiDatasource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Creates the push device id endpoint from the Retrofit it is given.
 */
public final class WhymprApi_ProvidesPushDeviceIdApiDatasourceFactory implements Factory<PushDeviceIdApiDatasource> {
  private final Provider<Retrofit> retrofitProvider;

  public WhymprApi_ProvidesPushDeviceIdApiDatasourceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PushDeviceIdApiDatasource get() {
    // Which base URL and client the datasource uses is fixed by the Retrofit binding, not by this
    // factory.
    return providesPushDeviceIdApiDatasource(retrofitProvider.get());
  }

  public static WhymprApi_ProvidesPushDeviceIdApiDatasourceFactory create(Provider<Retrofit> retrofitProvider) {
    return new WhymprApi_ProvidesPushDeviceIdApiDatasourceFactory(retrofitProvider);
  }

  public static PushDeviceIdApiDatasource providesPushDeviceIdApiDatasource(Retrofit retrofit) {
    // A null from the module fails here with NullPointerException.
    return Preconditions.<PushDeviceIdApiDatasource>checkNotNullFromProvides(WhymprApi.INSTANCE.providesPushDeviceIdApiDatasource(retrofit));
  }
}
