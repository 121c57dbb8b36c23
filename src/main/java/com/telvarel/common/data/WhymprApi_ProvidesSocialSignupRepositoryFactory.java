/*
 * Wraps the social signup endpoint in a SocialSignupRepository through WhymprApi. get() resolves
 * the endpoint from its provider and passes it on. This class caches nothing, so repeated get()
 * calls return whatever WhymprApi builds each time unless the component scopes this binding.
 */
package com.telvarel.common.data;

import com.telvarel.connection.signup.data.SocialSignupApiDatasource;
import com.telvarel.connection.signup.data.SocialSignupRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides SocialSignupRepository over its endpoint.
 */
public final class WhymprApi_ProvidesSocialSignupRepositoryFactory implements Factory<SocialSignupRepository> {
  private final Provider<SocialSignupApiDatasource> socialSignupApiDatasourceProvider;

  public WhymprApi_ProvidesSocialSignupRepositoryFactory(Provider<SocialSignupApiDatasource> socialSignupApiDatasourceProvider) {
    this.socialSignupApiDatasourceProvider = socialSignupApiDatasourceProvider;
  }

  @Override
  public SocialSignupRepository get() {
    return providesSocialSignupRepository(socialSignupApiDatasourceProvider.get());
  }

  public static WhymprApi_ProvidesSocialSignupRepositoryFactory create(Provider<SocialSignupApiDatasource> socialSignupApiDatasourceProvider) {
    return new WhymprApi_ProvidesSocialSignupRepositoryFactory(socialSignupApiDatasourceProvider);
  }

  /**
   * A null repository from WhymprApi fails here with a NullPointerException rather than being
   * injected into callers.
   */
  public static SocialSignupRepository providesSocialSignupRepository(SocialSignupApiDatasource socialSignupApiDatasource) {
    return Preconditions.<SocialSignupRepository>checkNotNullFromProvides(WhymprApi.INSTANCE.providesSocialSignupRepository(socialSignupApiDatasource));
  }
}
