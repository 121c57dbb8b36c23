/*
 * Dagger factory for the plain OkHttpClient. Its get takes one headers interceptor and one logging
 * interceptor from their providers and hands both to the module object's providesOkHttpClient. The
 * static method lets code outside Dagger build the same client.
 */
package com.telvarel.common.data;

import com.telvarel.connection.data.ApiHeadersInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Provides the OkHttpClient that adds only the common headers and logging: no access token, no authenticator.
 */
public final class WhymprApi_ProvidesOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<ApiHeadersInterceptor> apiHeadersInterceptorProvider;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public WhymprApi_ProvidesOkHttpClientFactory(Provider<ApiHeadersInterceptor> apiHeadersInterceptorProvider, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    this.apiHeadersInterceptorProvider = apiHeadersInterceptorProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each get asks both providers again, so whether the interceptors are shared depends on how
    // they are bound.
    return providesOkHttpClient(apiHeadersInterceptorProvider.get(), loggingInterceptorProvider.get());
  }

  public static WhymprApi_ProvidesOkHttpClientFactory create(Provider<ApiHeadersInterceptor> apiHeadersInterceptorProvider, Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    return new WhymprApi_ProvidesOkHttpClientFactory(apiHeadersInterceptorProvider, loggingInterceptorProvider);
  }

  public static OkHttpClient providesOkHttpClient(ApiHeadersInterceptor apiHeadersInterceptor, HttpLoggingInterceptor loggingInterceptor) {
    // checkNotNullFromProvides throws NullPointerException if the module returns null, instead of
    // injecting null.
    return Preconditions.<OkHttpClient>checkNotNullFromProvides(WhymprApi.INSTANCE.providesOkHttpClient(apiHeadersInterceptor, loggingInterceptor));
  }
}
