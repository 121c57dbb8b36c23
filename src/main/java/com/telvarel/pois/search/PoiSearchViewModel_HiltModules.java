/*
 * Adds the search view model to the graph: BindsModule binds it into the ViewModel map keyed by
 * its qualified class name, and KeyModule puts that name into a set of strings.
 */
package com.telvarel.pois.search;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PoiSearchViewModel_HiltModules {
  private PoiSearchViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.telvarel.pois.search.PoiSearchViewModel")
    public abstract ViewModel binds(PoiSearchViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Identical to the StringKey on binds above.
      return "com.telvarel.pois.search.PoiSearchViewModel";
    }
  }
}
