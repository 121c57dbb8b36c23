/*
 * Exposes KeyModule.provide as a Dagger Factory of String. create returns one shared instance kept
 * in the nested InstanceHolder class, which the JVM initializes only on first use. Both get and
 * provide return the module's string after Preconditions.checkNotNullFromProvides, which fails
 * instead of passing a null on.
 */
package com.telvarel.account.settings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class AccountPreferenceViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<String> {
  @Override
  public String get() {
    return provide();
  }

  public static AccountPreferenceViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static String provide() {
    return Preconditions.checkNotNullFromProvides(AccountPreferenceViewModel_HiltModules.KeyModule.provide());
  }

  private static final class InstanceHolder {
    private static final AccountPreferenceViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AccountPreferenceViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
