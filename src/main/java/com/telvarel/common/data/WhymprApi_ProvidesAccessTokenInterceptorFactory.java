/*
 * Gives Dagger an AccessTokenInterceptor. Each get call pulls an AuthenticationRepository from its
 * provider and passes it to WhymprApi.providesAccessTokenInterceptor. A null result is rejected,
 * and the factory caches nothing, so every get asks WhymprApi again.
 */
package com.telvarel.common.data;

import com.telvarel.connection.data.AccessTokenInterceptor;
import com.telvarel.connection.data.AuthenticationRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WhymprApi_ProvidesAccessTokenInterceptorFactory implements Factory<AccessTokenInterceptor> {
  // The repository is resolved at each get call rather than at construction, so the factory can be
  // built before the repository exists.
  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  public WhymprApi_ProvidesAccessTokenInterceptorFactory(
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
  }

  @Override
  public AccessTokenInterceptor get() {
    return providesAccessTokenInterceptor(authenticationRepositoryProvider.get());
  }

  public static WhymprApi_ProvidesAccessTokenInterceptorFactory create(
      Provider<AuthenticationRepository> authenticationRepositoryProvider) {
    return new WhymprApi_ProvidesAccessTokenInterceptorFactory(authenticationRepositoryProvider);
  }

  public static AccessTokenInterceptor providesAccessTokenInterceptor(
      AuthenticationRepository authenticationRepository) {
    // checkNotNullFromProvides throws a NullPointerException if WhymprApi returns null, so callers
    // never receive a null interceptor.
    return Preconditions.checkNotNullFromProvides(WhymprApi.INSTANCE.providesAccessTokenInterceptor(authenticationRepository));
  }
}
