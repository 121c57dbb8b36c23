/*
 * Builds the Retrofit binding from an OkHttpClient and a Moshi instance. get() resolves both and
 * calls WhymprApi.INSTANCE.providesGenericRetrofit. Every endpoint factory that takes
 * Provider<Retrofit> is fed by whatever the graph binds for this type.
 */
package com.telvarel.common.data;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class WhymprApi_ProvidesGenericRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<Moshi> moshiProvider;

  public WhymprApi_ProvidesGenericRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<Moshi> moshiProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // The OkHttpClient is resolved before Moshi, because arguments are evaluated in order. A new
    // module call happens on each get().
    return providesGenericRetrofit(okHttpClientProvider.get(), moshiProvider.get());
  }

  public static WhymprApi_ProvidesGenericRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<Moshi> moshiProvider) {
    return new WhymprApi_ProvidesGenericRetrofitFactory(okHttpClientProvider, moshiProvider);
  }

  public static Retrofit providesGenericRetrofit(OkHttpClient okHttpClient, Moshi moshi) {
    // A null Retrofit from the module causes a NullPointerException here.
    return Preconditions.<Retrofit>checkNotNullFromProvides(WhymprApi.INSTANCE.providesGenericRetrofit(okHttpClient, moshi));
  }
}
