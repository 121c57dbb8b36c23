/*
 * A Dagger factory assembles the Retrofit instance from two dependencies. get resolves the
 * OkHttpClient provider, then the MoshiConverterFactory provider, and passes both to
 * IgnModule.INSTANCE.providesGenericRetrofit.
 */
package com.telvarel.ign.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.moshi.MoshiConverterFactory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IgnModule_ProvidesGenericRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> okHttpClientProvider;

  private final Provider<MoshiConverterFactory> moshiProvider;

  public IgnModule_ProvidesGenericRetrofitFactory(Provider<OkHttpClient> okHttpClientProvider,
      Provider<MoshiConverterFactory> moshiProvider) {
    this.okHttpClientProvider = okHttpClientProvider;
    this.moshiProvider = moshiProvider;
  }

  @Override
  public Retrofit get() {
    // The argument order matches the module method: client first, converter second. The two
    // provider types differ, so swapping them would not compile.
    return providesGenericRetrofit(okHttpClientProvider.get(), moshiProvider.get());
  }

  public static IgnModule_ProvidesGenericRetrofitFactory create(
      Provider<OkHttpClient> okHttpClientProvider, Provider<MoshiConverterFactory> moshiProvider) {
    return new IgnModule_ProvidesGenericRetrofitFactory(okHttpClientProvider, moshiProvider);
  }

  public static Retrofit providesGenericRetrofit(OkHttpClient okHttpClient,
      MoshiConverterFactory moshi) {
    // A null Retrofit from the module is rejected with NullPointerException by
    // checkNotNullFromProvides.
    return Preconditions.checkNotNullFromProvides(IgnModule.INSTANCE.providesGenericRetrofit(okHttpClient, moshi));
  }
}
