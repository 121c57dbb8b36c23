/*
 * Supplies Eloge straight from WhymprApi.INSTANCE. It needs no dependencies, so all callers share
 * one factory instance.
 */
package com.telvarel.common.data;

import com.telvarel.Eloge;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class WhymprApi_ProvidesElogeFactory implements Factory<Eloge> {
  @Override
  public Eloge get() {
    return providesEloge();
  }

  public static WhymprApi_ProvidesElogeFactory create() {
    // Returns the shared instance rather than a new factory, because the factory holds no state.
    return InstanceHolder.INSTANCE;
  }

  public static Eloge providesEloge() {
    return Preconditions.<Eloge>checkNotNullFromProvides(WhymprApi.INSTANCE.providesEloge());
  }

  /**
   * The JVM runs the class initializer of this holder once, on first access, so the single factory
   * is built lazily without explicit locking.
   */
  private static final class InstanceHolder {
    private static final WhymprApi_ProvidesElogeFactory INSTANCE = new WhymprApi_ProvidesElogeFactory();
  }
}
