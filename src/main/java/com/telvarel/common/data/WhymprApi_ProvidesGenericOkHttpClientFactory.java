/*
 * Builds the OkHttpClient binding from four parts: a RefreshTokenAuthenticator, an
 * AccessTokenInterceptor, an ApiHeadersInterceptor and an HttpLoggingInterceptor. get() resolves
 * each part from its provider and hands all four to
 * WhymprApi.INSTANCE.providesGenericOkHttpClient. How the client uses them is decided in that
 * module method, not here. The static helper lets a caller pass ready-made parts.
 */
package com.telvarel.common.data;

import com.telvarel.connection.data.AccessTokenInterceptor;
import com.telvarel.connection.data.ApiHeadersInterceptor;
import com.telvarel.connection.data.RefreshTokenAuthenticator;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public final class WhymprApi_ProvidesGenericOkHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * Each provider is stored unresolved and is only queried inside get(), so building this factory
   * does not create any of the four parts.
   */
  private final Provider<RefreshTokenAuthenticator> refreshTokenAuthenticatorProvider;

  private final Provider<AccessTokenInterceptor> accessTokenInterceptorProvider;

  private final Provider<ApiHeadersInterceptor> apiHeadersInterceptorProvider;

  private final Provider<HttpLoggingInterceptor> loggingInterceptorProvider;

  public WhymprApi_ProvidesGenericOkHttpClientFactory(
      Provider<RefreshTokenAuthenticator> refreshTokenAuthenticatorProvider,
      Provider<AccessTokenInterceptor> accessTokenInterceptorProvider,
      Provider<ApiHeadersInterceptor> apiHeadersInterceptorProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    this.refreshTokenAuthenticatorProvider = refreshTokenAuthenticatorProvider;
    this.accessTokenInterceptorProvider = accessTokenInterceptorProvider;
    this.apiHeadersInterceptorProvider = apiHeadersInterceptorProvider;
    this.loggingInterceptorProvider = loggingInterceptorProvider;
  }

  @Override
  public OkHttpClient get() {
    // Java evaluates arguments left to right, so the parts are resolved in parameter order:
    // authenticator, access-token, headers, logging. If one provider throws, the later ones are
    // never queried and no client is built.
    return providesGenericOkHttpClient(refreshTokenAuthenticatorProvider.get(), accessTokenInterceptorProvider.get(), apiHeadersInterceptorProvider.get(), loggingInterceptorProvider.get());
  }

  public static WhymprApi_ProvidesGenericOkHttpClientFactory create(
      Provider<RefreshTokenAuthenticator> refreshTokenAuthenticatorProvider,
      Provider<AccessTokenInterceptor> accessTokenInterceptorProvider,
      Provider<ApiHeadersInterceptor> apiHeadersInterceptorProvider,
      Provider<HttpLoggingInterceptor> loggingInterceptorProvider) {
    return new WhymprApi_ProvidesGenericOkHttpClientFactory(refreshTokenAuthenticatorProvider, accessTokenInterceptorProvider, apiHeadersInterceptorProvider, loggingInterceptorProvider);
  }

  public static OkHttpClient providesGenericOkHttpClient(
      RefreshTokenAuthenticator refreshTokenAuthenticator,
      AccessTokenInterceptor accessTokenInterceptor, ApiHeadersInterceptor apiHeadersInterceptor,
      HttpLoggingInterceptor loggingInterceptor) {
    // The module result is null-checked, so a null client fails here with a NullPointerException
    // rather than surfacing later at a call site.
    return Preconditions.<OkHttpClient>checkNotNullFromProvides(WhymprApi.INSTANCE.providesGenericOkHttpClient(refreshTokenAuthenticator, accessTokenInterceptor, apiHeadersInterceptor, loggingInterceptor));
  }
}
