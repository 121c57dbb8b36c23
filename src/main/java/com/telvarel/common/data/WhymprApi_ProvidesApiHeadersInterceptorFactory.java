/*
 * Gives Dagger an ApiHeadersInterceptor, which needs no dependencies. One shared factory lives in
 * a nested holder class that is initialized on the first create call. Each get asks WhymprApi for
 * the interceptor and rejects null.
 */
package com.telvarel.common.data;

import com.telvarel.connection.data.ApiHeadersInterceptor;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WhymprApi_ProvidesApiHeadersInterceptorFactory implements Factory<ApiHeadersInterceptor> {
  @Override
  public ApiHeadersInterceptor get() {
    return providesApiHeadersInterceptor();
  }

  public static WhymprApi_ProvidesApiHeadersInterceptorFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static ApiHeadersInterceptor providesApiHeadersInterceptor() {
    return Preconditions.checkNotNullFromProvides(WhymprApi.INSTANCE.providesApiHeadersInterceptor());
  }

  // The JVM initializes this holder once, on first access from create, so all callers share one
  // factory without explicit locking.
  private static final class InstanceHolder {
    private static final WhymprApi_ProvidesApiHeadersInterceptorFactory INSTANCE = new WhymprApi_ProvidesApiHeadersInterceptorFactory();
  }
}
