/*
 * A Dagger factory with no inputs returns the MoshiConverterFactory from
 * IgnModule.INSTANCE.providesMoshi, which is checked for null, and reuses a single factory
 * instance.
 */
package com.telvarel.ign.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.converter.moshi.MoshiConverterFactory;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class IgnModule_ProvidesMoshiFactory implements Factory<MoshiConverterFactory> {
  @Override
  public MoshiConverterFactory get() {
    return providesMoshi();
  }

  public static IgnModule_ProvidesMoshiFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MoshiConverterFactory providesMoshi() {
    return Preconditions.checkNotNullFromProvides(IgnModule.INSTANCE.providesMoshi());
  }

  // The holder is initialised lazily on first access, so each create call after that returns this
  // same instance.
  private static final class InstanceHolder {
    private static final IgnModule_ProvidesMoshiFactory INSTANCE = new IgnModule_ProvidesMoshiFactory();
  }
}
