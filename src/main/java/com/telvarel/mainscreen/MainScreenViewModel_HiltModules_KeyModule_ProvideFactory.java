/*
 * Exposes KeyModule's view model key as a factory: create() returns one shared instance that
 * InstanceHolder builds on first access, and both get() and provide() fetch the key and check that
 * it is non-null before returning it.
 */
package com.telvarel.mainscreen;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainScreenViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static MainScreenViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(MainScreenViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final MainScreenViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MainScreenViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
