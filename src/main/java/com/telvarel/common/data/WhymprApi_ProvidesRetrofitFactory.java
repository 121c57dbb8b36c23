/*
 * Supplies a Retrofit to the dependency graph: get() fetches an OkHttpClient and a Moshi from
 * their providers and hands both to WhymprApi's provider method, whose result must not be null.
 * This class keeps no instance, so each get() returns whatever that method builds on that call.
 */
package com.telvarel.common.data;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Combines the client without token and the Moshi into the Retrofit of the unauthenticated
 * endpoints.
 */
public final class WhymprApi_ProvidesRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Moshi> moshiProvider;

  public WhymprApi_ProvidesRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider, Provider<Moshi> moshiProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    return providesRetrofit(okHttpClientProvider.get(), moshiProvider.get());
  }

  public static WhymprApi_ProvidesRetrofitFactory create(Provider<OkHttpClient> okHttpClientProvider, Provider<Moshi> moshiProvider) {
    return new WhymprApi_ProvidesRetrofitFactory(okHttpClientProvider, moshiProvider);
  }

  /**
   * Can be called without a factory instance; a null result from WhymprApi fails here with a
   * NullPointerException instead of reaching the classes that inject it.
   */
  public static Retrofit providesRetrofit(OkHttpClient okHttpClient, Moshi moshi) {
    return Preconditions.<Retrofit>checkNotNullFromProvides(WhymprApi.INSTANCE.providesRetrofit(okHttpClient, moshi));
  }
}
