/*
 * A Dagger factory builds NewItineraryService from two dependencies. get resolves the
 * ItineraryRepository provider, then the Context provider, and passes both to
 * IgnModule.INSTANCE.providesNewItineraryService, rejecting a null result.
 */
package com.telvarel.ign.di;

import android.content.Context;

import com.telvarel.ign.itinerary.ItineraryRepository;
import com.telvarel.ign.itinerary.NewItineraryService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IgnModule_ProvidesNewItineraryServiceFactory implements Factory<NewItineraryService> {
  private final Provider<ItineraryRepository> itineraryRepositoryProvider;

  // Whatever Context this provider returns is handed unchanged to the module method for the
  // service.
  private final Provider<Context> applicationContextProvider;

  public IgnModule_ProvidesNewItineraryServiceFactory(
      Provider<ItineraryRepository> itineraryRepositoryProvider,
      Provider<Context> applicationContextProvider) {
    this.itineraryRepositoryProvider = itineraryRepositoryProvider;
    this.applicationContextProvider = applicationContextProvider;
  }

  @Override
  public NewItineraryService get() {
    // Both providers are resolved on every get call, repository first and Context second, matching
    // the module method's parameter order.
    return providesNewItineraryService(itineraryRepositoryProvider.get(), applicationContextProvider.get());
  }

  // Only stores both providers; nothing is resolved here.
  public static IgnModule_ProvidesNewItineraryServiceFactory create(
      Provider<ItineraryRepository> itineraryRepositoryProvider,
      Provider<Context> applicationContextProvider) {
    return new IgnModule_ProvidesNewItineraryServiceFactory(itineraryRepositoryProvider, applicationContextProvider);
  }

  public static NewItineraryService providesNewItineraryService(
      ItineraryRepository itineraryRepository, Context applicationContext) {
    // checkNotNullFromProvides throws NullPointerException when the module returns null.
    return Preconditions.checkNotNullFromProvides(IgnModule.INSTANCE.providesNewItineraryService(itineraryRepository, applicationContext));
  }
}
