/*
 * Supplies TelvarelDatabase from the application Context through MainModule's provider method.
 * Each get() resolves the context and calls that method again. This class holds no instance of its
 * own.
 */
package com.telvarel.common.di;

import android.content.Context;

import com.telvarel.common.data.TelvarelDatabase;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Opens the Room database through initRoomDatabase; the component keeps the one instance.
 */
public final class MainModule_ProvidesRoomDatabaseFactory implements Factory<TelvarelDatabase> {
  private final Provider<Context> applicationContextProvider;

  public MainModule_ProvidesRoomDatabaseFactory(Provider<Context> applicationContextProvider) {
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public TelvarelDatabase get() {
    return providesRoomDatabase(applicationContextProvider.get());
  }

  public static MainModule_ProvidesRoomDatabaseFactory create(Provider<Context> applicationContextProvider) {
    return new MainModule_ProvidesRoomDatabaseFactory(applicationContextProvider);
  }

  /**
   * Static entry for a caller that already has a Context; a null database from MainModule throws a
   * NullPointerException here.
   */
  public static TelvarelDatabase providesRoomDatabase(Context applicationContext) {
    return Preconditions.<TelvarelDatabase>checkNotNullFromProvides(MainModule.INSTANCE.providesRoomDatabase(applicationContext));
  }
}
