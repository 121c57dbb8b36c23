/*
 * Wraps KeyModule.provide as a factory for the details view model key. create() returns the single
 * shared factory from InstanceHolder, and get() routes through provide(), which throws if the key
 * comes back null.
 */
package com.telvarel.pois.details;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class PoiDetailsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static PoiDetailsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(PoiDetailsViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final PoiDetailsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PoiDetailsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
