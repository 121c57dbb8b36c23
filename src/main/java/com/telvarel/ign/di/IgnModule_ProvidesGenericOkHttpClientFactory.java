/*
 * A Dagger factory supplies the OkHttpClient. get resolves the HttpLoggingInterceptor provider and
 * hands the interceptor to IgnModule.INSTANCE.providesGenericOkHttpClient, whose result must be
 * non-null.
 */
package com.telvarel.ign.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IgnModule_ProvidesGenericOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public IgnModule_ProvidesGenericOkHttpClientFactory(
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    return providesGenericOkHttpClient(loggingInterceptorProvider.get());
  }

  // create only stores the provider; nothing is resolved until get is called.
  public static IgnModule_ProvidesGenericOkHttpClientFactory create(
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    return new IgnModule_ProvidesGenericOkHttpClientFactory(loggingInterceptorProvider);
  }

  public static OkHttpClient providesGenericOkHttpClient(
      HttpLoggingInterceptor loggingInterceptor) {
    // checkNotNullFromProvides throws NullPointerException if the module method returns null, so a
    // null client never reaches dependants.
    return Preconditions.checkNotNullFromProvides(IgnModule.INSTANCE.providesGenericOkHttpClient(loggingInterceptor));
  }
}
