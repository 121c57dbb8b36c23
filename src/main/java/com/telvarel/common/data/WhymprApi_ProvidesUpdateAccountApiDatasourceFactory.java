/*
 * Turns a Retrofit into the UpdateAccountApiDataSource endpoint through WhymprApi. The Retrofit is
 * fetched from its provider on each get(). Which Retrofit that is, and whether it is shared, is
 * decided by the component's bindings.
 */
package com.telvarel.common.data;

import com.telvarel.account.data.UpdateAccountApiDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Creates the account update endpoint from the Retrofit it is given.
 */
public final class WhymprApi_ProvidesUpdateAccountApiDatasourceFactory implements Factory<UpdateAccountApiDataSource> {
  private final Provider<Retrofit> retrofitProvider;

  public WhymprApi_ProvidesUpdateAccountApiDatasourceFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public UpdateAccountApiDataSource get() {
    return providesUpdateAccountApiDatasource(retrofitProvider.get());
  }

  public static WhymprApi_ProvidesUpdateAccountApiDatasourceFactory create(Provider<Retrofit> retrofitProvider) {
    return new WhymprApi_ProvidesUpdateAccountApiDatasourceFactory(retrofitProvider);
  }

  /**
   * Static entry for a Retrofit already in hand; a null endpoint from WhymprApi throws a
   * NullPointerException here.
   */
  public static UpdateAccountApiDataSource providesUpdateAccountApiDatasource(Retrofit retrofit) {
    return Preconditions.<UpdateAccountApiDataSource>checkNotNullFromProvides(WhymprApi.INSTANCE.providesUpdateAccountApiDatasource(retrofit));
  }
}
