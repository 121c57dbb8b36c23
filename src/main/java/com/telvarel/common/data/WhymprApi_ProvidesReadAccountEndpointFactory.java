/*
 * Dagger factory bound to ControlledFeaturesApiDatasource: at each get it hands the Retrofit from
 * its provider to the module object, whose method it is named after.
 */
package com.telvarel.common.data;

import com.telvarel.account.data.ControlledFeaturesApiDatasource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Despite its name, creates the controlled features endpoint (see
 * WhymprApi.providesReadAccountEndpoint).
 */
public final class WhymprApi_ProvidesReadAccountEndpointFactory implements Factory<ControlledFeaturesApiDatasource> {
  private final Provider<Retrofit> retrofitProvider;

  public WhymprApi_ProvidesReadAccountEndpointFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ControlledFeaturesApiDatasource get() {
    // The name follows the module method, so anyone looking for the controlled features binding
    // must search for this name.
    return providesReadAccountEndpoint(retrofitProvider.get());
  }

  public static WhymprApi_ProvidesReadAccountEndpointFactory create(Provider<Retrofit> retrofitProvider) {
    return new WhymprApi_ProvidesReadAccountEndpointFactory(retrofitProvider);
  }

  public static ControlledFeaturesApiDatasource providesReadAccountEndpoint(Retrofit retrofit) {
    // A null from the module ends in NullPointerException here.
    return Preconditions.<ControlledFeaturesApiDatasource>checkNotNullFromProvides(WhymprApi.INSTANCE.providesReadAccountEndpoint(retrofit));
  }
}
