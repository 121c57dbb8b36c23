/*
 * Registers StoreViewModel with Hilt under its fully qualified class name. BindsModule puts the
 * view model into a String-keyed ViewModel map, and KeyModule adds the same string to a set of
 * keys.
 */
package com.telvarel.products.presentation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class StoreViewModel_HiltModules {
  private StoreViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.telvarel.products.presentation.StoreViewModel")
    public abstract ViewModel binds(StoreViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // This must stay identical to the StringKey on binds, because the set entry and the map key
      // name the same view model.
      return "com.telvarel.products.presentation.StoreViewModel";
    }
  }
}
