/*
 * Builds the search history repository from two providers, a history DAO and a coroutine
 * dispatcher, which the constructor stores and leaves untouched until get(). Each get() resolves
 * the DAO first and the dispatcher second, then newInstance constructs a new repository from both.
 */
package com.telvarel.pois.search;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

public final class PoiSearchHistoryRepository_Factory implements Factory<PoiSearchHistoryRepository> {
  private final Provider<PoiSearchHistoryDao> daoProvider;

  private final Provider<CoroutineDispatcher> dispatcherProvider;

  public PoiSearchHistoryRepository_Factory(Provider<PoiSearchHistoryDao> daoProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    this.daoProvider = daoProvider;
    this.dispatcherProvider = dispatcherProvider;
  }

  @Override
  public PoiSearchHistoryRepository get() {
    return newInstance(daoProvider.get(), dispatcherProvider.get());
  }

  public static PoiSearchHistoryRepository_Factory create(
      Provider<PoiSearchHistoryDao> daoProvider,
      Provider<CoroutineDispatcher> dispatcherProvider) {
    return new PoiSearchHistoryRepository_Factory(daoProvider, dispatcherProvider);
  }

  public static PoiSearchHistoryRepository newInstance(PoiSearchHistoryDao dao,
      CoroutineDispatcher dispatcher) {
    return new PoiSearchHistoryRepository(dao, dispatcher);
  }
}
