/*
 * Turns a Retrofit into the SocialSignupApiDatasource endpoint through WhymprApi, fetching the
 * Retrofit from its provider on every get(). Which Retrofit arrives is decided by the component's
 * binding for Retrofit, not by this class.
 */
package com.telvarel.common.data;

import com.telvarel.connection.signup.data.SocialSignupApiDatasource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Creates the social signup endpoint from the Retrofit it is given.
 */
public final class WhymprApi_ProvidesSocialSignupApiDatasourceFactory implements Factory<SocialSignupApiDatasource> {
  /**
   * Kept unresolved, so constructing the factory builds no Retrofit.
   */
  private final Provider<Retrofit> retrofitProvider;

  public WhymprApi_ProvidesSocialSignupApiDatasourceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public SocialSignupApiDatasource get() {
    return providesSocialSignupApiDatasource(retrofitProvider.get());
  }

  public static WhymprApi_ProvidesSocialSignupApiDatasourceFactory create(Provider<Retrofit> retrofitProvider) {
    return new WhymprApi_ProvidesSocialSignupApiDatasourceFactory(retrofitProvider);
  }

  /**
   * Static entry for a caller that already holds a Retrofit; a null endpoint from WhymprApi throws
   * a NullPointerException here.
   */
  public static SocialSignupApiDatasource providesSocialSignupApiDatasource(Retrofit retrofit) {
    return Preconditions.<SocialSignupApiDatasource>checkNotNullFromProvides(WhymprApi.INSTANCE.providesSocialSignupApiDatasource(retrofit));
  }
}
