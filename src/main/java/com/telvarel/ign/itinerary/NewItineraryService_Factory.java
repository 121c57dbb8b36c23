/*
 * Creates the itinerary service from two providers, an itinerary repository and an Android
 * context, both held in final fields set once by the constructor. get() resolves both providers
 * and hands them to newInstance, which calls the service constructor, while create() only wraps
 * the providers.
 */
package com.telvarel.ign.itinerary;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NewItineraryService_Factory implements Factory<NewItineraryService> {
  private final Provider<ItineraryRepository> itineraryRepositoryProvider;

  private final Provider<Context> applicationContextProvider;

  public NewItineraryService_Factory(Provider<ItineraryRepository> itineraryRepositoryProvider,
      Provider<Context> applicationContextProvider) {
    this.itineraryRepositoryProvider = itineraryRepositoryProvider;
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public NewItineraryService get() {
    // Providers are resolved in argument order, repository first, so if the repository provider
    // throws, the context is never fetched.
    return newInstance(itineraryRepositoryProvider.get(), applicationContextProvider.get());
  }

  public static NewItineraryService_Factory create(
      Provider<ItineraryRepository> itineraryRepositoryProvider,
      Provider<Context> applicationContextProvider) {
    return new NewItineraryService_Factory(itineraryRepositoryProvider, applicationContextProvider);
  }

  public static NewItineraryService newInstance(ItineraryRepository itineraryRepository,
      Context applicationContext) {
    return new NewItineraryService(itineraryRepository, applicationContext);
  }
}
