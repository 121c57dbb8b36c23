/*
 * Supplies SupportEmailSender by resolving a SystemInfoProvider and passing it to WhymprApi's
 * provider method. Each get() resolves that dependency again and keeps no instance of its own.
 */
package com.telvarel.common.data;

import com.telvarel.support.SupportEmailSender;
import com.telvarel.support.SystemInfoProvider;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Provides SupportEmailSender, which writes the system information into the support e-mail.
 */
public final class WhymprApi_ProvidesSupportEmailSenderFactory implements Factory<SupportEmailSender> {
  /**
   * Resolved only in get(), so creating this factory builds neither the SystemInfoProvider nor the
   * repositories that provider is made from.
   */
  private final Provider<SystemInfoProvider> systemInfoProviderProvider;

  public WhymprApi_ProvidesSupportEmailSenderFactory(Provider<SystemInfoProvider> systemInfoProviderProvider) {
    this.systemInfoProviderProvider = systemInfoProviderProvider;
  }

  @Override
  public SupportEmailSender get() {
    return providesSupportEmailSender(systemInfoProviderProvider.get());
  }

  public static WhymprApi_ProvidesSupportEmailSenderFactory create(Provider<SystemInfoProvider> systemInfoProviderProvider) {
    return new WhymprApi_ProvidesSupportEmailSenderFactory(systemInfoProviderProvider);
  }

  /**
   * A null sender from WhymprApi becomes a NullPointerException here instead of an injected null.
   */
  public static SupportEmailSender providesSupportEmailSender(SystemInfoProvider systemInfoProvider) {
    return Preconditions.<SupportEmailSender>checkNotNullFromProvides(WhymprApi.INSTANCE.providesSupportEmailSender(systemInfoProvider));
  }
}
