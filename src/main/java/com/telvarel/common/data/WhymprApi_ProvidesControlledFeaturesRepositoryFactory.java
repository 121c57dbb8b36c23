/*
 * Gives Dagger a ControlledFeatureRepository built from an API datasource and a TelvarelDatabase,
 * such as TelvarelDatabase_Impl. Each get resolves the datasource and then the database and passes
 * both to WhymprApi.providesControlledFeaturesRepository, which must not return null. The factory
 * holds only the two providers.
 */
package com.telvarel.common.data;

import com.telvarel.account.controlledfeatures.ControlledFeatureRepository;
import com.telvarel.account.data.ControlledFeaturesApiDatasource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WhymprApi_ProvidesControlledFeaturesRepositoryFactory implements Factory<ControlledFeatureRepository> {
  private final Provider<ControlledFeaturesApiDatasource> controlledFeaturesApiDatasourceProvider;

  // Supplies the Room database whose validProductDao gives access to the controlled_features
  // table. It is resolved on every get call.
  private final Provider<TelvarelDatabase> roomDatabaseProvider;

  public WhymprApi_ProvidesControlledFeaturesRepositoryFactory(
      Provider<ControlledFeaturesApiDatasource> controlledFeaturesApiDatasourceProvider,
      Provider<TelvarelDatabase> roomDatabaseProvider) {
    this.controlledFeaturesApiDatasourceProvider = controlledFeaturesApiDatasourceProvider;
    this.roomDatabaseProvider = roomDatabaseProvider;
  }

  @Override
  public ControlledFeatureRepository get() {
    // The datasource is resolved first and the database second, matching the order of
    // providesControlledFeaturesRepository.
    return providesControlledFeaturesRepository(controlledFeaturesApiDatasourceProvider.get(), roomDatabaseProvider.get());
  }

  public static WhymprApi_ProvidesControlledFeaturesRepositoryFactory create(
      Provider<ControlledFeaturesApiDatasource> controlledFeaturesApiDatasourceProvider,
      Provider<TelvarelDatabase> roomDatabaseProvider) {
    return new WhymprApi_ProvidesControlledFeaturesRepositoryFactory(controlledFeaturesApiDatasourceProvider, roomDatabaseProvider);
  }

  // Lets a caller pass an existing datasource and database directly. A null result still throws a
  // NullPointerException, as it does through get.
  public static ControlledFeatureRepository providesControlledFeaturesRepository(
      ControlledFeaturesApiDatasource controlledFeaturesApiDatasource,
      TelvarelDatabase roomDatabase) {
    return Preconditions.checkNotNullFromProvides(WhymprApi.INSTANCE.providesControlledFeaturesRepository(controlledFeaturesApiDatasource, roomDatabase));
  }
}
