/*
 * Supplies ConnectionViewModel instances to Dagger from providers of SocialSignupUseCase and
 * ConnectionIsMandatoryUseCase. create builds the factory. get resolves both providers on every
 * call and forwards the results to newInstance, which invokes the constructor.
 */
package com.telvarel.connection.presentation;

import com.telvarel.connection.domain.ConnectionIsMandatoryUseCase;
import com.telvarel.connection.signup.domain.SocialSignupUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ConnectionViewModel_Factory implements Factory<ConnectionViewModel> {
  private final Provider<SocialSignupUseCase> socialSignupUseCaseProvider;

  private final Provider<ConnectionIsMandatoryUseCase> connectionIsMandatoryUseCaseProvider;

  public ConnectionViewModel_Factory(Provider<SocialSignupUseCase> socialSignupUseCaseProvider,
      Provider<ConnectionIsMandatoryUseCase> connectionIsMandatoryUseCaseProvider) {
    this.socialSignupUseCaseProvider = socialSignupUseCaseProvider;
    this.connectionIsMandatoryUseCaseProvider = connectionIsMandatoryUseCaseProvider;
  }

  @Override
  public ConnectionViewModel get() {
    // Builds a new view model on each get call; this factory keeps no reference to earlier ones.
    return newInstance(socialSignupUseCaseProvider.get(), connectionIsMandatoryUseCaseProvider.get());
  }

  public static ConnectionViewModel_Factory create(
      Provider<SocialSignupUseCase> socialSignupUseCaseProvider,
      Provider<ConnectionIsMandatoryUseCase> connectionIsMandatoryUseCaseProvider) {
    return new ConnectionViewModel_Factory(socialSignupUseCaseProvider, connectionIsMandatoryUseCaseProvider);
  }

  /**
   * Takes already-resolved dependencies in constructor order: the signup use case first, then the
   * mandatory-connection check.
   */
  public static ConnectionViewModel newInstance(SocialSignupUseCase socialSignupUseCase,
      ConnectionIsMandatoryUseCase connectionIsMandatoryUseCase) {
    return new ConnectionViewModel(socialSignupUseCase, connectionIsMandatoryUseCase);
  }
}
