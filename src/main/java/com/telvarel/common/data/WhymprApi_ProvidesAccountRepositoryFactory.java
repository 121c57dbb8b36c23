/*
 * Gives Dagger an AccountRepository built from five dependencies. On each get call the five
 * providers are resolved and passed in order to WhymprApi.providesAccountRepository, and a null
 * result is rejected. The factory keeps only the providers, not their values, so every get
 * resolves them again and asks WhymprApi for a repository. create and the constructor are
 * equivalent ways to build it. The static providesAccountRepository lets a caller that already
 * holds the five objects skip the providers.
 */
package com.telvarel.common.data;

import com.telvarel.account.data.AccountRepository;
import com.telvarel.account.data.CreateAccountApiDatasource;
import com.telvarel.account.data.DeleteAccountApiDatasource;
import com.telvarel.account.data.ReadAccountApiDatasource;
import com.telvarel.account.data.UpdateAccountApiDataSource;
import com.telvarel.remoteconfig.RemoteConfigHandler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WhymprApi_ProvidesAccountRepositoryFactory implements Factory<AccountRepository> {
  // All five fields are providers rather than values, so nothing is looked up until get runs.
  private final Provider<ReadAccountApiDatasource> readAccountApiDatasourceProvider;

  private final Provider<RemoteConfigHandler> remoteConfigHandlerProvider;

  private final Provider<CreateAccountApiDatasource> createAccountApiDatasourceProvider;

  private final Provider<UpdateAccountApiDataSource> updateAccountApiDataSourceProvider;

  private final Provider<DeleteAccountApiDatasource> deleteAccountApiDatasourceProvider;

  public WhymprApi_ProvidesAccountRepositoryFactory(
      Provider<ReadAccountApiDatasource> readAccountApiDatasourceProvider,
      Provider<RemoteConfigHandler> remoteConfigHandlerProvider,
      Provider<CreateAccountApiDatasource> createAccountApiDatasourceProvider,
      Provider<UpdateAccountApiDataSource> updateAccountApiDataSourceProvider,
      Provider<DeleteAccountApiDatasource> deleteAccountApiDatasourceProvider) {
    this.readAccountApiDatasourceProvider = readAccountApiDatasourceProvider;
    this.remoteConfigHandlerProvider = remoteConfigHandlerProvider;
    this.createAccountApiDatasourceProvider = createAccountApiDatasourceProvider;
    this.updateAccountApiDataSourceProvider = updateAccountApiDataSourceProvider;
    this.deleteAccountApiDatasourceProvider = deleteAccountApiDatasourceProvider;
  }

  @Override
  public AccountRepository get() {
    // The arguments follow the parameter order of providesAccountRepository and are resolved left
    // to right, starting with the read datasource. Swapping two providers of the same kind would
    // go unnoticed only if their types matched, and here every type differs.
    return providesAccountRepository(readAccountApiDatasourceProvider.get(), remoteConfigHandlerProvider.get(), createAccountApiDatasourceProvider.get(), updateAccountApiDataSourceProvider.get(), deleteAccountApiDatasourceProvider.get());
  }

  // Static entry point that matches the constructor argument for argument. The five providers must
  // be given in the order shown.
  public static WhymprApi_ProvidesAccountRepositoryFactory create(
      Provider<ReadAccountApiDatasource> readAccountApiDatasourceProvider,
      Provider<RemoteConfigHandler> remoteConfigHandlerProvider,
      Provider<CreateAccountApiDatasource> createAccountApiDatasourceProvider,
      Provider<UpdateAccountApiDataSource> updateAccountApiDataSourceProvider,
      Provider<DeleteAccountApiDatasource> deleteAccountApiDatasourceProvider) {
    return new WhymprApi_ProvidesAccountRepositoryFactory(readAccountApiDatasourceProvider, remoteConfigHandlerProvider, createAccountApiDatasourceProvider, updateAccountApiDataSourceProvider, deleteAccountApiDatasourceProvider);
  }

  // Does the work behind get without any providers, for callers that already hold the datasources
  // and the remote config handler.
  public static AccountRepository providesAccountRepository(
      ReadAccountApiDatasource readAccountApiDatasource,
      RemoteConfigHandler remoteConfigHandler,
      CreateAccountApiDatasource createAccountApiDatasource,
      UpdateAccountApiDataSource updateAccountApiDataSource,
      DeleteAccountApiDatasource deleteAccountApiDatasource) {
    // Throws a NullPointerException if WhymprApi returns null, so a null repository never reaches
    // an injection site.
    return Preconditions.checkNotNullFromProvides(WhymprApi.INSTANCE.providesAccountRepository(readAccountApiDatasource, remoteConfigHandler, createAccountApiDatasource, updateAccountApiDataSource, deleteAccountApiDatasource));
  }
}
