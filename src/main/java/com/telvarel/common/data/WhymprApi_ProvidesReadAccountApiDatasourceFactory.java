/*
 * Dagger factory that passes the Retrofit from its provider to the module object at each get and
 * returns the account read datasource it builds.
 */
package com.telvarel.common.data;

import com.telvarel.account.data.ReadAccountApiDatasource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Creates the account read endpoint from the Retrofit it is given.
 */
public final class WhymprApi_ProvidesReadAccountApiDatasourceFactory implements Factory<ReadAccountApiDatasource> {
  private final Provider<Retrofit> retrofitProvider;

  public WhymprApi_ProvidesReadAccountApiDatasourceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ReadAccountApiDatasource get() {
    // The Retrofit is fetched per call, so this factory adds no caching of its own.
    return providesReadAccountApiDatasource(retrofitProvider.get());
  }

  public static WhymprApi_ProvidesReadAccountApiDatasourceFactory create(Provider<Retrofit> retrofitProvider) {
    return new WhymprApi_ProvidesReadAccountApiDatasourceFactory(retrofitProvider);
  }

  public static ReadAccountApiDatasource providesReadAccountApiDatasource(Retrofit retrofit) {
    // Fails with NullPointerException rather than injecting a null datasource.
    return Preconditions.<ReadAccountApiDatasource>checkNotNullFromProvides(WhymprApi.INSTANCE.providesReadAccountApiDatasource(retrofit));
  }
}
