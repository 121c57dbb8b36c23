/*
 * Supplies the CreateAccountApiDatasource binding. get() takes a Retrofit from the held provider
 * and passes it to WhymprApi.INSTANCE.providesCreateAccountEndpoint. The static helper does the
 * same step for callers that already have a Retrofit.
 */
package com.telvarel.common.data;

import com.telvarel.account.data.CreateAccountApiDatasource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class WhymprApi_ProvidesCreateAccountEndpointFactory implements Factory<CreateAccountApiDatasource> {
  private final Provider<Retrofit> retrofitProvider;

  public WhymprApi_ProvidesCreateAccountEndpointFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CreateAccountApiDatasource get() {
    // Each call fetches a Retrofit again and calls the module method again, so this factory keeps
    // no instance between calls.
    return providesCreateAccountEndpoint(retrofitProvider.get());
  }

  public static WhymprApi_ProvidesCreateAccountEndpointFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new WhymprApi_ProvidesCreateAccountEndpointFactory(retrofitProvider);
  }

  public static CreateAccountApiDatasource providesCreateAccountEndpoint(Retrofit retrofit) {
    // checkNotNullFromProvides throws a NullPointerException if the module method returns null.
    return Preconditions.<CreateAccountApiDatasource>checkNotNullFromProvides(WhymprApi.INSTANCE.providesCreateAccountEndpoint(retrofit));
  }
}
