/*
 * Builds SocialSignupUseCase from three repositories: social signup, login and mandatory
 * connection, passed in that order. The constructor only stores the providers, so nothing is
 * resolved until get(). Every get() asks all three providers again and passes the results by
 * position to WhymprApi's provider method. The result is then checked for null.
 */
package com.telvarel.common.data;

import com.telvarel.connection.data.MandatoryConnectionRepository;
import com.telvarel.connection.login.data.LoginRepository;
import com.telvarel.connection.signup.data.SocialSignupRepository;
import com.telvarel.connection.signup.domain.SocialSignupUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides SocialSignupUseCase from the social signup, login and mandatory-connection repositories.
 */
public final class WhymprApi_ProvidesSocialSignupUseCaseFactory implements Factory<SocialSignupUseCase> {
  private final Provider<SocialSignupRepository> socialSignupRepositoryProvider;

  private final Provider<LoginRepository> loginRepositoryProvider;

  private final Provider<MandatoryConnectionRepository> mandatoryConnectionRepositoryProvider;

  public WhymprApi_ProvidesSocialSignupUseCaseFactory(Provider<SocialSignupRepository> socialSignupRepositoryProvider, Provider<LoginRepository> loginRepositoryProvider, Provider<MandatoryConnectionRepository> mandatoryConnectionRepositoryProvider) {
    this.socialSignupRepositoryProvider = socialSignupRepositoryProvider;
    this.loginRepositoryProvider = loginRepositoryProvider;
    this.mandatoryConnectionRepositoryProvider = mandatoryConnectionRepositoryProvider;
  }

  @Override
  public SocialSignupUseCase get() {
    // Arguments are evaluated left to right, so the social signup repository is resolved first. An
    // exception from its provider leaves the login and mandatory-connection repositories
    // unresolved.
    return providesSocialSignupUseCase(socialSignupRepositoryProvider.get(), loginRepositoryProvider.get(), mandatoryConnectionRepositoryProvider.get());
  }

  /**
   * Equivalent to calling the constructor with the same three providers.
   */
  public static WhymprApi_ProvidesSocialSignupUseCaseFactory create(Provider<SocialSignupRepository> socialSignupRepositoryProvider, Provider<LoginRepository> loginRepositoryProvider, Provider<MandatoryConnectionRepository> mandatoryConnectionRepositoryProvider) {
    return new WhymprApi_ProvidesSocialSignupUseCaseFactory(socialSignupRepositoryProvider, loginRepositoryProvider, mandatoryConnectionRepositoryProvider);
  }

  /**
   * Usable with repositories already resolved; a null use case from WhymprApi throws a
   * NullPointerException here.
   */
  public static SocialSignupUseCase providesSocialSignupUseCase(SocialSignupRepository socialSignupRepository, LoginRepository loginRepository, MandatoryConnectionRepository mandatoryConnectionRepository) {
    return Preconditions.<SocialSignupUseCase>checkNotNullFromProvides(WhymprApi.INSTANCE.providesSocialSignupUseCase(socialSignupRepository, loginRepository, mandatoryConnectionRepository));
  }
}
