/*
 * Exposes KeyModule.provide as a Dagger Factory of String. create returns one shared instance held
 * in the nested InstanceHolder class, which the JVM initializes only on first access. Both get and
 * provide return the module's string after Preconditions.checkNotNullFromProvides, which fails
 * instead of passing on a null.
 */
package com.telvarel.account.presentation;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AccountUpdateViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AccountUpdateViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(AccountUpdateViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final AccountUpdateViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AccountUpdateViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
