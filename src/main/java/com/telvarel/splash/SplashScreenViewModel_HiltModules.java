/*
 * Hilt modules that register SplashScreenViewModel for lookup: BindsModule puts the view model
 * into a String-keyed ViewModel map, and KeyModule adds the same class-name string to a set of
 * keys, so map key and set entry must stay identical.
 */
package com.telvarel.splash;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.hilt.codegen.OriginatingElement;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

@OriginatingElement(
    topLevelClass = SplashScreenViewModel.class
)
public final class SplashScreenViewModel_HiltModules {
  /**
   * Private constructor; the class only groups the two modules.
   */
  private SplashScreenViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @StringKey("com.telvarel.splash.SplashScreenViewModel")
    public abstract ViewModel binds(SplashScreenViewModel viewModel);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoSet
    public static String provide() {
      return "com.telvarel.splash.SplashScreenViewModel";
    }
  }
}
