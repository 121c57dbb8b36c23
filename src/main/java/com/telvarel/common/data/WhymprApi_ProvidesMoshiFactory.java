/*
 * Dagger factory that gets the Moshi from the module object's providesMoshi at each get and
 * rejects a null.
 */
package com.telvarel.common.data;

import com.squareup.moshi.Moshi;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Provides the Moshi that both Retrofit converters share.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class WhymprApi_ProvidesMoshiFactory implements Factory<Moshi> {
  @Override
  public Moshi get() {
    return providesMoshi();
  }

  // Having no dependencies, the factory is one stateless instance, created on first use by the
  // holder class.
  public static WhymprApi_ProvidesMoshiFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static Moshi providesMoshi() {
    return Preconditions.checkNotNullFromProvides(WhymprApi.INSTANCE.providesMoshi());
  }

  private static final class InstanceHolder {
    private static final WhymprApi_ProvidesMoshiFactory INSTANCE = new WhymprApi_ProvidesMoshiFactory();
  }
}
