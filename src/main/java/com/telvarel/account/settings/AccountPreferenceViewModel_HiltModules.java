/*
 * Registers AccountPreferenceViewModel with Dagger multibindings in two ways. BindsModule adds the
 * view model to a map of ViewModel, keyed by its fully qualified class name. KeyModule adds that
 * same name string to a set of strings. Because both strings are identical, the map key and the
 * set entry refer to the same class.
 */
package com.telvarel.account.settings;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AccountPreferenceViewModel_HiltModules {
  private AccountPreferenceViewModel_HiltModules() {  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {  }

    @Binds
    @IntoMap
    @StringKey("com.telvarel.account.settings.AccountPreferenceViewModel")
    public abstract ViewModel binds(AccountPreferenceViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {  }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.telvarel.account.settings.AccountPreferenceViewModel";
    }
  }
}
