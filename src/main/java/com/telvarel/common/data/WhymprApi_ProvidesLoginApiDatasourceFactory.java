/*
 * Supplies LoginApiDatasource. get() hands a Retrofit from the held provider to
 * WhymprApi.INSTANCE.providesLoginApiDatasource. The static method performs the same step for a
 * caller that already has a Retrofit.
 */
package com.telvarel.common.data;

import com.telvarel.connection.login.data.LoginApiDatasource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WhymprApi_ProvidesLoginApiDatasourceFactory implements Factory<LoginApiDatasource> {
  private final Provider<Retrofit> retrofitProvider;

  public WhymprApi_ProvidesLoginApiDatasourceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public LoginApiDatasource get() {
    // Retrofit is fetched anew on each call, and the module method runs each time.
    return providesLoginApiDatasource(retrofitProvider.get());
  }

  public static WhymprApi_ProvidesLoginApiDatasourceFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new WhymprApi_ProvidesLoginApiDatasourceFactory(retrofitProvider);
  }

  public static LoginApiDatasource providesLoginApiDatasource(Retrofit retrofit) {
    // Null from the module becomes a NullPointerException here, never a null datasource.
    return Preconditions.<LoginApiDatasource>checkNotNullFromProvides(WhymprApi.INSTANCE.providesLoginApiDatasource(retrofit));
  }
}
