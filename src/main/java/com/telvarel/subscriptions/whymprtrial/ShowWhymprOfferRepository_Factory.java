/*
 * Dagger factory that builds a ShowWhymprOfferRepository from an application Context and a
 * CoroutineScope. The providers are stored by the constructor or by create. Each get call pulls
 * one value from each provider, Context first and then the scope, and passes them to newInstance,
 * which calls the repository constructor.
 */
package com.telvarel.subscriptions.whymprtrial;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class ShowWhymprOfferRepository_Factory implements Factory<ShowWhymprOfferRepository> {
  private final Provider<Context> applicationContextProvider;

  private final Provider<CoroutineScope> externalScopeProvider;

  public ShowWhymprOfferRepository_Factory(Provider<Context> applicationContextProvider,
      Provider<CoroutineScope> externalScopeProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.externalScopeProvider = externalScopeProvider;
  }

  @Override
  public ShowWhymprOfferRepository get() {
    return newInstance(applicationContextProvider.get(), externalScopeProvider.get());
  }

  public static ShowWhymprOfferRepository_Factory create(
      Provider<Context> applicationContextProvider,
      Provider<CoroutineScope> externalScopeProvider) {
    return new ShowWhymprOfferRepository_Factory(applicationContextProvider, externalScopeProvider);
  }

  // This can be called without a factory instance when both arguments are already resolved.
  public static ShowWhymprOfferRepository newInstance(Context applicationContext,
      CoroutineScope externalScope) {
    return new ShowWhymprOfferRepository(applicationContext, externalScope);
  }
}
