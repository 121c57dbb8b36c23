/*
 * Hilt modules that register WhymprOfferViewModel. KeyModule adds the view model's fully qualified
 * class name to a set of strings. BindsModule puts the view model into a String-keyed map of
 * ViewModel under that same name.
 */
package com.telvarel.subscriptions.whymprtrial;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class WhymprOfferViewModel_HiltModules {
  private WhymprOfferViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.telvarel.subscriptions.whymprtrial.WhymprOfferViewModel";
    }
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * The map key equals the string that KeyModule.provide returns, so a change to one has to be
     * made in the other as well.
     */
    @Binds
    @IntoMap
    @StringKey("com.telvarel.subscriptions.whymprtrial.WhymprOfferViewModel")
    public abstract ViewModel binds(WhymprOfferViewModel vm);
  }
}
