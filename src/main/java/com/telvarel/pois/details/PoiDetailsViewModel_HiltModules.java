/*
 * Registers the details view model in the graph: BindsModule binds it into the ViewModel map under
 * its qualified class name, and KeyModule contributes the same name to a set of strings.
 */
package com.telvarel.pois.details;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class PoiDetailsViewModel_HiltModules {
  private PoiDetailsViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.telvarel.pois.details.PoiDetailsViewModel")
    public abstract ViewModel binds(PoiDetailsViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      // Kept identical to the StringKey on binds above.
      return "com.telvarel.pois.details.PoiDetailsViewModel";
    }
  }
}
