/*
 * Supplies LogoutApiDatasource. get() passes a Retrofit from the held provider to
 * WhymprApi.INSTANCE.providesLogoutApiDatasource. The static helper lets a caller with a Retrofit
 * skip the factory.
 */
package com.telvarel.common.data;

import com.telvarel.connection.logout.LogoutApiDatasource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WhymprApi_ProvidesLogoutApiDatasourceFactory implements Factory<LogoutApiDatasource> {
  private final Provider<Retrofit> retrofitProvider;

  public WhymprApi_ProvidesLogoutApiDatasourceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LogoutApiDatasource get() {
    // Nothing is cached: each get() fetches Retrofit and calls the module again.
    return providesLogoutApiDatasource(retrofitProvider.get());
  }

  public static WhymprApi_ProvidesLogoutApiDatasourceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new WhymprApi_ProvidesLogoutApiDatasourceFactory(retrofitProvider);
  }

  public static LogoutApiDatasource providesLogoutApiDatasource(Retrofit retrofit) {
    // Null from the module produces a NullPointerException instead of a null datasource.
    return Preconditions.<LogoutApiDatasource>checkNotNullFromProvides(WhymprApi.INSTANCE.providesLogoutApiDatasource(retrofit));
  }
}
