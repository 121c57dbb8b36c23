/*
 * Supplies MandatoryConnectionRepository from the application Context alone. get() resolves the
 * Context and calls WhymprApi.INSTANCE.providesMandatoryConnectionRepository. The static helper
 * accepts a Context directly. The login use case factory consumes this binding through its own
 * provider.
 */
package com.telvarel.common.data;

import android.content.Context;

import com.telvarel.connection.data.MandatoryConnectionRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class WhymprApi_ProvidesMandatoryConnectionRepositoryFactory implements Factory<MandatoryConnectionRepository> {
  private final Provider<Context> applicationContextProvider;

  public WhymprApi_ProvidesMandatoryConnectionRepositoryFactory(
      Provider<Context> applicationContextProvider) {
    // The Context provider is only queried inside get(), not when the factory is built.
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public MandatoryConnectionRepository get() {
    // Every call asks for the Context and runs the module method again, so repeated get() calls do
    // not reuse a repository through this class.
    return providesMandatoryConnectionRepository(applicationContextProvider.get());
  }

  public static WhymprApi_ProvidesMandatoryConnectionRepositoryFactory create(
      Provider<Context> applicationContextProvider) {
    return new WhymprApi_ProvidesMandatoryConnectionRepositoryFactory(applicationContextProvider);
  }

  public static MandatoryConnectionRepository providesMandatoryConnectionRepository(
      Context applicationContext) {
    // A null repository from the module raises NullPointerException here rather than reaching
    // callers.
    return Preconditions.<MandatoryConnectionRepository>checkNotNullFromProvides(WhymprApi.INSTANCE.providesMandatoryConnectionRepository(applicationContext));
  }
}
