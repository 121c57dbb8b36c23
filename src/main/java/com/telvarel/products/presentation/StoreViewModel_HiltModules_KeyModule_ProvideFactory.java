/*
 * Supplies Dagger with the String from StoreViewModel_HiltModules.KeyModule.provide(). get() and
 * the static provide() both return that value checked for null, and create() always hands out the
 * one instance held by InstanceHolder.
 */
package com.telvarel.products.presentation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Factory for the key string; it is stateless, so one shared instance serves all callers.
 */
public final class StoreViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    // The module is asked again on every call, and nothing is cached here.
    return provide();
  }

  public static StoreViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    // Fails at once if the provider method ever returns null instead of passing null into the key
    // set.
    return Preconditions.checkNotNullFromProvides(StoreViewModel_HiltModules.KeyModule.provide());
  }

  /**
   * Holder class defers creating the singleton until create() is first called.
   */
  private static final class InstanceHolder {
    private static final StoreViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StoreViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
