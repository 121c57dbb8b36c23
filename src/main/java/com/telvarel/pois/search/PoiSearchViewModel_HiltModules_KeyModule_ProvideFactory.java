/*
 * Turns PoiSearchViewModel_HiltModules.KeyModule.provide into a factory. create() hands out the
 * one factory that InstanceHolder builds lazily, and get() goes through provide(), which throws
 * instead of passing on a null key.
 */
package com.telvarel.pois.search;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PoiSearchViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static PoiSearchViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(PoiSearchViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final PoiSearchViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PoiSearchViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
