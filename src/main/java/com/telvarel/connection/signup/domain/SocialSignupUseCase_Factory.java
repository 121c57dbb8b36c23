/*
 * Builds SocialSignupUseCase objects for Dagger from a SocialSignupRepository, a LoginRepository
 * and a MandatoryConnectionRepository, each held behind its own Provider. get pulls one value from
 * each provider per call and forwards them to newInstance. create and the public constructor do
 * the same job, so callers can obtain the factory either way. Whether each call shares
 * dependencies depends on how each provider is scoped.
 */
package com.telvarel.connection.signup.domain;

import com.telvarel.connection.data.MandatoryConnectionRepository;
import com.telvarel.connection.login.data.LoginRepository;
import com.telvarel.connection.signup.data.SocialSignupRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SocialSignupUseCase_Factory implements Factory<SocialSignupUseCase> {
  private final Provider<SocialSignupRepository> socialSignupRepositoryProvider;

  private final Provider<LoginRepository> loginRepositoryProvider;

  private final Provider<MandatoryConnectionRepository> mandatoryConnectionRepositoryProvider;

  public SocialSignupUseCase_Factory(
      Provider<SocialSignupRepository> socialSignupRepositoryProvider,
      Provider<LoginRepository> loginRepositoryProvider,
      Provider<MandatoryConnectionRepository> mandatoryConnectionRepositoryProvider) {
    this.socialSignupRepositoryProvider = socialSignupRepositoryProvider;
    this.loginRepositoryProvider = loginRepositoryProvider;
    this.mandatoryConnectionRepositoryProvider = mandatoryConnectionRepositoryProvider;
  }

  @Override
  public SocialSignupUseCase get() {
    // Providers are resolved in field order; a provider that throws stops construction before the
    // SocialSignupUseCase constructor runs.
    return newInstance(socialSignupRepositoryProvider.get(), loginRepositoryProvider.get(), mandatoryConnectionRepositoryProvider.get());
  }

  public static SocialSignupUseCase_Factory create(
      Provider<SocialSignupRepository> socialSignupRepositoryProvider,
      Provider<LoginRepository> loginRepositoryProvider,
      Provider<MandatoryConnectionRepository> mandatoryConnectionRepositoryProvider) {
    return new SocialSignupUseCase_Factory(socialSignupRepositoryProvider, loginRepositoryProvider, mandatoryConnectionRepositoryProvider);
  }

  /**
   * Static path for callers that already hold the three repositories; the argument order mirrors
   * the SocialSignupUseCase constructor and must stay in step with it.
   */
  public static SocialSignupUseCase newInstance(SocialSignupRepository socialSignupRepository,
      LoginRepository loginRepository,
      MandatoryConnectionRepository mandatoryConnectionRepository) {
    return new SocialSignupUseCase(socialSignupRepository, loginRepository, mandatoryConnectionRepository);
  }
}
