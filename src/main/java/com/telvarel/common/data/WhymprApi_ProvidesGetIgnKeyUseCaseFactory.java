/*
 * Builds GetIgnKeyUseCase from an Eloge and a ControlledFeatureRepository. get() resolves both
 * from their providers and passes them to WhymprApi.INSTANCE.providesGetIgnKeyUseCase. The factory
 * adds no logic beyond forwarding and the non-null check.
 */
package com.telvarel.common.data;

import com.telvarel.Eloge;
import com.telvarel.account.controlledfeatures.ControlledFeatureRepository;
import com.telvarel.premium.GetIgnKeyUseCase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WhymprApi_ProvidesGetIgnKeyUseCaseFactory implements Factory<GetIgnKeyUseCase> {
  /**
   * The Eloge provider can be the single WhymprApi_ProvidesElogeFactory, though the graph decides
   * what is passed in.
   */
  private final Provider<Eloge> elogeProvider;

  private final Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider;

  public WhymprApi_ProvidesGetIgnKeyUseCaseFactory(Provider<Eloge> elogeProvider,
      Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider) {
    this.elogeProvider = elogeProvider;
    this.controlledFeatureRepositoryProvider = controlledFeatureRepositoryProvider;
  }

  @Override
  public GetIgnKeyUseCase get() {
    // Eloge is resolved first, then the repository. Each call produces a fresh module invocation
    // with no caching in this class.
    return providesGetIgnKeyUseCase(elogeProvider.get(), controlledFeatureRepositoryProvider.get());
  }

  public static WhymprApi_ProvidesGetIgnKeyUseCaseFactory create(Provider<Eloge> elogeProvider,
      Provider<ControlledFeatureRepository> controlledFeatureRepositoryProvider) {
    return new WhymprApi_ProvidesGetIgnKeyUseCaseFactory(elogeProvider, controlledFeatureRepositoryProvider);
  }

  public static GetIgnKeyUseCase providesGetIgnKeyUseCase(Eloge eloge,
      ControlledFeatureRepository controlledFeatureRepository) {
    // Fails with NullPointerException if the module returns null for the use case.
    return Preconditions.<GetIgnKeyUseCase>checkNotNullFromProvides(WhymprApi.INSTANCE.providesGetIgnKeyUseCase(eloge, controlledFeatureRepository));
  }
}
