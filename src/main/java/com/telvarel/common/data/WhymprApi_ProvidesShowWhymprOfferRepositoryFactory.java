/*
 * Supplies ShowWhymprOfferRepository by passing a Context and a CoroutineScope to WhymprApi's
 * provider method. The constructor only stores the two providers, so building this factory creates
 * neither dependency. Each get() fetches both again, context first and scope second, and keeps
 * nothing between calls.
 */
package com.telvarel.common.data;

import android.content.Context;

import com.telvarel.subscriptions.whymprtrial.ShowWhymprOfferRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineScope;

/**
 * Provides ShowWhymprOfferRepository over the application context and the application IO scope.
 */
public final class WhymprApi_ProvidesShowWhymprOfferRepositoryFactory implements Factory<ShowWhymprOfferRepository> {
  private final Provider<Context> applicationContextProvider;

  private final Provider<CoroutineScope> externalCoroutineScopeProvider;

  public WhymprApi_ProvidesShowWhymprOfferRepositoryFactory(Provider<Context> applicationContextProvider, Provider<CoroutineScope> externalCoroutineScopeProvider) {
    this.applicationContextProvider = applicationContextProvider;
    this.externalCoroutineScopeProvider = externalCoroutineScopeProvider;
  }

  @Override
  public ShowWhymprOfferRepository get() {
    return providesShowWhymprOfferRepository(applicationContextProvider.get(), externalCoroutineScopeProvider.get());
  }

  public static WhymprApi_ProvidesShowWhymprOfferRepositoryFactory create(Provider<Context> applicationContextProvider, Provider<CoroutineScope> externalCoroutineScopeProvider) {
    return new WhymprApi_ProvidesShowWhymprOfferRepositoryFactory(applicationContextProvider, externalCoroutineScopeProvider);
  }

  /**
   * Static so a caller that already has both values can use it directly; a null repository from
   * WhymprApi throws a NullPointerException here rather than being injected.
   */
  public static ShowWhymprOfferRepository providesShowWhymprOfferRepository(Context applicationContext, CoroutineScope externalCoroutineScope) {
    return Preconditions.<ShowWhymprOfferRepository>checkNotNullFromProvides(WhymprApi.INSTANCE.providesShowWhymprOfferRepository(applicationContext, externalCoroutineScope));
  }
}
