/*
 * Creates SocialSignupRepository instances, each wrapping the API data source obtained from the
 * single provider when get is called.
 */
package com.telvarel.connection.signup.data;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SocialSignupRepository_Factory implements Factory<SocialSignupRepository> {
  private final Provider<SocialSignupApiDatasource> socialSignupApiDatasourceProvider;

  public SocialSignupRepository_Factory(
      Provider<SocialSignupApiDatasource> socialSignupApiDatasourceProvider) {
    this.socialSignupApiDatasourceProvider = socialSignupApiDatasourceProvider;
  }

  @Override
  public SocialSignupRepository get() {
    // Resolving the data source inside get rather than in the constructor delays creating it until
    // a repository is requested.
    return newInstance(socialSignupApiDatasourceProvider.get());
  }

  public static SocialSignupRepository_Factory create(
      Provider<SocialSignupApiDatasource> socialSignupApiDatasourceProvider) {
    return new SocialSignupRepository_Factory(socialSignupApiDatasourceProvider);
  }

  /**
   * Builds the repository from an already-resolved data source, without using the provider.
   */
  public static SocialSignupRepository newInstance(
      SocialSignupApiDatasource socialSignupApiDatasource) {
    return new SocialSignupRepository(socialSignupApiDatasource);
  }
}
