/*
 * Builds LoginUseCase from five dependencies: a RefreshActivatedFeaturesUseCase, a
 * MandatoryConnectionRepository, a LoginRepository, a LogoutUseCase and a PushDeviceIdRepository.
 * get() resolves all five and forwards them to WhymprApi.INSTANCE.providesLoginUseCase. Because
 * LogoutUseCase is among the inputs, resolving this binding also drives resolution of the logout
 * chain. That chain comprises LogoutUseCase, LogoutRepository and LogoutApiDatasource, as far as
 * the graph routes them through the sibling factories.
 */
package com.telvarel.common.data;

import com.telvarel.account.controlledfeatures.RefreshActivatedFeaturesUseCase;
import com.telvarel.connection.data.MandatoryConnectionRepository;
import com.telvarel.connection.login.data.LoginRepository;
import com.telvarel.connection.login.data.PushDeviceIdRepository;
import com.telvarel.connection.login.domain.LoginUseCase;
import com.telvarel.connection.logout.LogoutUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WhymprApi_ProvidesLoginUseCaseFactory implements Factory<LoginUseCase> {
  /**
   * The five providers are kept unresolved, so none of the dependencies is built until get() runs.
   */
  private final Provider<RefreshActivatedFeaturesUseCase> refreshActivatedFeaturesUseCaseProvider;

  private final Provider<MandatoryConnectionRepository> mandatoryConnectionRepositoryProvider;

  private final Provider<LoginRepository> loginRepositoryProvider;

  private final Provider<LogoutUseCase> logoutUseCaseProvider;

  private final Provider<PushDeviceIdRepository> pushDeviceIdRepositoryProvider;

  /**
   * The parameter order must match the order the module method expects. get() and the static
   * helper pass values in this same sequence.
   */
  public WhymprApi_ProvidesLoginUseCaseFactory(
      Provider<RefreshActivatedFeaturesUseCase> refreshActivatedFeaturesUseCaseProvider,
      Provider<MandatoryConnectionRepository> mandatoryConnectionRepositoryProvider,
      Provider<LoginRepository> loginRepositoryProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider,
      Provider<PushDeviceIdRepository> pushDeviceIdRepositoryProvider) {
    this.refreshActivatedFeaturesUseCaseProvider = refreshActivatedFeaturesUseCaseProvider;
    this.mandatoryConnectionRepositoryProvider = mandatoryConnectionRepositoryProvider;
    this.loginRepositoryProvider = loginRepositoryProvider;
    this.logoutUseCaseProvider = logoutUseCaseProvider;
    this.pushDeviceIdRepositoryProvider = pushDeviceIdRepositoryProvider;
  }

  @Override
  public LoginUseCase get() {
    // Arguments are evaluated left to right, so features, connection, login repository, logout use
    // case and push-device repository are resolved in that order. An exception from any provider
    // skips the rest and the module call.
    return providesLoginUseCase(refreshActivatedFeaturesUseCaseProvider.get(), mandatoryConnectionRepositoryProvider.get(), loginRepositoryProvider.get(), logoutUseCaseProvider.get(), pushDeviceIdRepositoryProvider.get());
  }

  public static WhymprApi_ProvidesLoginUseCaseFactory create(
      Provider<RefreshActivatedFeaturesUseCase> refreshActivatedFeaturesUseCaseProvider,
      Provider<MandatoryConnectionRepository> mandatoryConnectionRepositoryProvider,
      Provider<LoginRepository> loginRepositoryProvider,
      Provider<LogoutUseCase> logoutUseCaseProvider,
      Provider<PushDeviceIdRepository> pushDeviceIdRepositoryProvider) {
    // Each create() returns a new factory bound to the given providers; no instance is shared.
    return new WhymprApi_ProvidesLoginUseCaseFactory(refreshActivatedFeaturesUseCaseProvider, mandatoryConnectionRepositoryProvider, loginRepositoryProvider, logoutUseCaseProvider, pushDeviceIdRepositoryProvider);
  }

  public static LoginUseCase providesLoginUseCase(
      RefreshActivatedFeaturesUseCase refreshActivatedFeaturesUseCase,
      MandatoryConnectionRepository mandatoryConnectionRepository,
      LoginRepository loginRepository, LogoutUseCase logoutUseCase,
      PushDeviceIdRepository pushDeviceIdRepository) {
    // A null LoginUseCase from the module raises NullPointerException here.
    return Preconditions.<LoginUseCase>checkNotNullFromProvides(WhymprApi.INSTANCE.providesLoginUseCase(refreshActivatedFeaturesUseCase, mandatoryConnectionRepository, loginRepository, logoutUseCase, pushDeviceIdRepository));
  }
}
