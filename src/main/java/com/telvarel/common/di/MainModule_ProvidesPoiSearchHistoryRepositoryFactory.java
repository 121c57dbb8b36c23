/*
 * Supplies PoiSearchHistoryRepository from a TelvarelDatabase through MainModule's provider
 * method. Asking for this repository resolves the database provider first, which is the binding
 * that opens the database from the application Context. Nothing is cached here.
 */
package com.telvarel.common.di;

import com.telvarel.common.data.TelvarelDatabase;
import com.telvarel.pois.search.PoiSearchHistoryRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides PoiSearchHistoryRepository over the DAO of the given database.
 */
public final class MainModule_ProvidesPoiSearchHistoryRepositoryFactory implements Factory<PoiSearchHistoryRepository> {
  /**
   * Resolved only in get(), so constructing this factory does not open the database.
   */
  private final Provider<TelvarelDatabase> telvarelDatabaseProvider;

  public MainModule_ProvidesPoiSearchHistoryRepositoryFactory(Provider<TelvarelDatabase> telvarelDatabaseProvider) {
    this.telvarelDatabaseProvider = telvarelDatabaseProvider;
  }

  @Override
  public PoiSearchHistoryRepository get() {
    return providesPoiSearchHistoryRepository(telvarelDatabaseProvider.get());
  }

  public static MainModule_ProvidesPoiSearchHistoryRepositoryFactory create(Provider<TelvarelDatabase> telvarelDatabaseProvider) {
    return new MainModule_ProvidesPoiSearchHistoryRepositoryFactory(telvarelDatabaseProvider);
  }

  /**
   * A null repository from MainModule throws a NullPointerException here rather than being
   * injected.
   */
  public static PoiSearchHistoryRepository providesPoiSearchHistoryRepository(TelvarelDatabase telvarelDatabase) {
    return Preconditions.<PoiSearchHistoryRepository>checkNotNullFromProvides(MainModule.INSTANCE.providesPoiSearchHistoryRepository(telvarelDatabase));
  }
}
