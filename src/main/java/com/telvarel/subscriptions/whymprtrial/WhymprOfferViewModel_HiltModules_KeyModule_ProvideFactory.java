/*
 * Stateless Dagger factory for KeyModule's string binding. create always returns one shared
 * instance, and both get and the static provide go through KeyModule.provide with a non-null
 * check.
 */
package com.telvarel.subscriptions.whymprtrial;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class WhymprOfferViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static WhymprOfferViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(WhymprOfferViewModel_HiltModules.KeyModule.provide());
  }

  // Holder idiom: the JVM loads this class, and so builds INSTANCE, on the first call to create.
  private static final class InstanceHolder {
    private static final WhymprOfferViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WhymprOfferViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
