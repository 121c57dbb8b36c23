/*
 * A Dagger factory with no dependencies returns the HttpLoggingInterceptor built by
 * IgnModule.INSTANCE.providesLoggingInterceptor. create always hands out one shared factory
 * instance.
 */
package com.telvarel.ign.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.logging.HttpLoggingInterceptor;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IgnModule_ProvidesLoggingInterceptorFactory implements Factory<HttpLoggingInterceptor> {
  @Override
  public HttpLoggingInterceptor get() {
    return providesLoggingInterceptor();
  }

  public static IgnModule_ProvidesLoggingInterceptorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static HttpLoggingInterceptor providesLoggingInterceptor() {
    return Preconditions.checkNotNullFromProvides(IgnModule.INSTANCE.providesLoggingInterceptor());
  }

  // Class initialisation runs once, on the first create call, so every caller receives the same
  // factory object.
  private static final class InstanceHolder {
    private static final IgnModule_ProvidesLoggingInterceptorFactory INSTANCE = new IgnModule_ProvidesLoggingInterceptorFactory();
  }
}
