/*
 * Dagger factory for SupportEmailSender, which needs a SystemInfoProvider. create and the public
 * constructor only store the provider. Each get call resolves a SystemInfoProvider from it and
 * passes it through newInstance to the SupportEmailSender constructor.
 */
package com.telvarel.support;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class SupportEmailSender_Factory implements Factory<SupportEmailSender> {
  private final Provider<SystemInfoProvider> systemInfoProvider;

  public SupportEmailSender_Factory(Provider<SystemInfoProvider> systemInfoProvider) {
    this.systemInfoProvider = systemInfoProvider;
  }

  @Override
  public SupportEmailSender get() {
    return newInstance(systemInfoProvider.get());
  }

  public static SupportEmailSender_Factory create(
      Provider<SystemInfoProvider> systemInfoProvider) {
    return new SupportEmailSender_Factory(systemInfoProvider);
  }

  public static SupportEmailSender newInstance(SystemInfoProvider systemInfoProvider) {
    return new SupportEmailSender(systemInfoProvider);
  }
}
