/*
 * Sets the supportEmailSender field on an AccountPreferenceFragment that has already been
 * constructed. injectMembers takes one value from the stored provider and writes it through
 * injectSupportEmailSender. That method assigns the field directly, so the field must stay
 * non-private and reachable from this package.
 */
package com.telvarel.account.settings;

import com.telvarel.support.SupportEmailSender;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AccountPreferenceFragment_MembersInjector implements MembersInjector<AccountPreferenceFragment> {
  private final Provider<SupportEmailSender> supportEmailSenderProvider;

  public AccountPreferenceFragment_MembersInjector(
      Provider<SupportEmailSender> supportEmailSenderProvider) {
    this.supportEmailSenderProvider = supportEmailSenderProvider;
  }

  public static MembersInjector<AccountPreferenceFragment> create(
      Provider<SupportEmailSender> supportEmailSenderProvider) {
    return new AccountPreferenceFragment_MembersInjector(supportEmailSenderProvider);
  }

  @Override
  public void injectMembers(AccountPreferenceFragment instance) {
    // The provider is asked again on every call, so the field holds whatever the provider returns
    // at injection time.
    injectSupportEmailSender(instance, supportEmailSenderProvider.get());
  }

  public static void injectSupportEmailSender(AccountPreferenceFragment instance,
      SupportEmailSender supportEmailSender) {
    instance.supportEmailSender = supportEmailSender;
  }
}
