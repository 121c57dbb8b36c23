/*
 * Dagger factory that hands the Retrofit from its provider to the module object at each get and
 * returns the token refresh datasource.
 */
package com.telvarel.common.data;

import com.telvarel.connection.data.RefreshTokenApiDatasource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Creates the token refresh endpoint from the Retrofit it is given.
 */
public final class WhymprApi_ProvidesRefreshTokenEndpointFactory implements Factory<RefreshTokenApiDatasource> {
  private final Provider<Retrofit> retrofitProvider;

  public WhymprApi_ProvidesRefreshTokenEndpointFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public RefreshTokenApiDatasource get() {
    // Which client, and so which interceptors and authenticator, the calls go through is set by
    // the Retrofit binding, not here.
    return providesRefreshTokenEndpoint(retrofitProvider.get());
  }

  public static WhymprApi_ProvidesRefreshTokenEndpointFactory create(Provider<Retrofit> retrofitProvider) {
    return new WhymprApi_ProvidesRefreshTokenEndpointFactory(retrofitProvider);
  }

  public static RefreshTokenApiDatasource providesRefreshTokenEndpoint(Retrofit retrofit) {
    // A null from the module ends in NullPointerException.
    return Preconditions.<RefreshTokenApiDatasource>checkNotNullFromProvides(WhymprApi.INSTANCE.providesRefreshTokenEndpoint(retrofit));
  }
}
