/*
 * Registers ConnectionViewModel with Dagger's view-model multibindings. One module adds its class
 * name to a set of keys, and the other maps that same name to the view model instance.
 */
package com.telvarel.connection.presentation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class ConnectionViewModel_HiltModules {
  private ConnectionViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.telvarel.connection.presentation.ConnectionViewModel";
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * This key must match the string in KeyModule exactly, or a lookup by that key will miss.
     */
    @Binds
    @IntoMap
    @StringKey("com.telvarel.connection.presentation.ConnectionViewModel")
    public abstract ViewModel binds(ConnectionViewModel vm);
  }
}
