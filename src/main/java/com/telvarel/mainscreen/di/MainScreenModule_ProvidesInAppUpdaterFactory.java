/*
 * Supplies the in-app updater by delegating to the single MainScreenModule instance. create()
 * hands back one shared factory that InstanceHolder builds on first use, and each get() call goes
 * through providesInAppUpdater, which throws if the module returns null.
 */
package com.telvarel.mainscreen.di;

import com.telvarel.inappupdate.InAppUpdater;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class MainScreenModule_ProvidesInAppUpdaterFactory implements Factory<InAppUpdater> {
  @Override
  public InAppUpdater get() {
    return providesInAppUpdater();
  }

  public static MainScreenModule_ProvidesInAppUpdaterFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static InAppUpdater providesInAppUpdater() {
    return Preconditions.checkNotNullFromProvides(MainScreenModule.INSTANCE.providesInAppUpdater());
  }

  private static final class InstanceHolder {
    private static final MainScreenModule_ProvidesInAppUpdaterFactory INSTANCE = new MainScreenModule_ProvidesInAppUpdaterFactory();
  }
}
