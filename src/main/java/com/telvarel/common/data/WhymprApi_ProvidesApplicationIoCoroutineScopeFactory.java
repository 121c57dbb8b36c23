/*
 * Gives Dagger a CoroutineScope taken from WhymprApi.providesApplicationIoCoroutineScope,
 * rejecting null. The factory needs no inputs, so create returns one shared instance held in a
 * lazily initialized nested class. The factory itself stores no scope and asks WhymprApi on every
 * get.
 */
package com.telvarel.common.data;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineScope;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WhymprApi_ProvidesApplicationIoCoroutineScopeFactory implements Factory<CoroutineScope> {
  @Override
  public CoroutineScope get() {
    return providesApplicationIoCoroutineScope();
  }

  public static WhymprApi_ProvidesApplicationIoCoroutineScopeFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static CoroutineScope providesApplicationIoCoroutineScope() {
    return Preconditions.checkNotNullFromProvides(WhymprApi.INSTANCE.providesApplicationIoCoroutineScope());
  }

  private static final class InstanceHolder {
    /**
     * The holder class is initialized on first use, so the single instance is made once and shared
     * by every create call.
     */
    private static final WhymprApi_ProvidesApplicationIoCoroutineScopeFactory INSTANCE = new WhymprApi_ProvidesApplicationIoCoroutineScopeFactory();
  }
}
