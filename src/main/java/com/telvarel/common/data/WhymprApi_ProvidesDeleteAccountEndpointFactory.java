/*
 * Supplies the DeleteAccountApiDatasource binding. get() takes a Retrofit from the held provider
 * and passes it to WhymprApi.INSTANCE.providesDeleteAccountEndpoint. The static helper lets
 * callers skip the factory when they already hold a Retrofit.
 */
package com.telvarel.common.data;

import com.telvarel.account.data.DeleteAccountApiDatasource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WhymprApi_ProvidesDeleteAccountEndpointFactory implements Factory<DeleteAccountApiDatasource> {
  private final Provider<Retrofit> retrofitProvider;

  public WhymprApi_ProvidesDeleteAccountEndpointFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public DeleteAccountApiDatasource get() {
    // Nothing is cached here: every get() resolves Retrofit and calls the module method again.
    return providesDeleteAccountEndpoint(retrofitProvider.get());
  }

  public static WhymprApi_ProvidesDeleteAccountEndpointFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new WhymprApi_ProvidesDeleteAccountEndpointFactory(retrofitProvider);
  }

  public static DeleteAccountApiDatasource providesDeleteAccountEndpoint(Retrofit retrofit) {
    // Throws NullPointerException instead of returning null if the module yields null.
    return Preconditions.<DeleteAccountApiDatasource>checkNotNullFromProvides(WhymprApi.INSTANCE.providesDeleteAccountEndpoint(retrofit));
  }
}
