/*
 * Registers AccountUpdateViewModel with Dagger multibindings in two ways. BindsModule adds the
 * view model to a map of ViewModel, keyed by its fully qualified class name. KeyModule adds that
 * same name string to a set of strings. Because both strings are identical, the map key and the
 * set entry name the same class.
 */
package com.telvarel.account.presentation;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class AccountUpdateViewModel_HiltModules {
  private AccountUpdateViewModel_HiltModules() {  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {  }

    @Binds
    @IntoMap
    @StringKey("com.telvarel.account.presentation.AccountUpdateViewModel")
    public abstract ViewModel binds(AccountUpdateViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {  }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.telvarel.account.presentation.AccountUpdateViewModel";
    }
  }
}
