/*
 * Dagger factory that fetches the Retrofit from its provider at each get and lets the module
 * object build the password reset datasource from it.
 */
package com.telvarel.common.data;

import com.telvarel.connection.login.resetpassword.ResetPasswordApiDatasource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Creates the password reset endpoint from the Retrofit it is given.
 */
public final class WhymprApi_ProvidesResetPasswordEndpointFactory implements Factory<ResetPasswordApiDatasource> {
  private final Provider<Retrofit> retrofitProvider;

  /**
   * Keeps the provider only, so nothing is built until get.
   */
  public WhymprApi_ProvidesResetPasswordEndpointFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ResetPasswordApiDatasource get() {
    return providesResetPasswordEndpoint(retrofitProvider.get());
  }

  /**
   * Each call gives a new factory around the given provider.
   */
  public static WhymprApi_ProvidesResetPasswordEndpointFactory create(Provider<Retrofit> retrofitProvider) {
    return new WhymprApi_ProvidesResetPasswordEndpointFactory(retrofitProvider);
  }

  public static ResetPasswordApiDatasource providesResetPasswordEndpoint(Retrofit retrofit) {
    // The null check turns a null datasource into NullPointerException at injection time.
    return Preconditions.<ResetPasswordApiDatasource>checkNotNullFromProvides(WhymprApi.INSTANCE.providesResetPasswordEndpoint(retrofit));
  }
}
