/*
 * Dagger members injector for UserSupportPreferenceFragment: it keeps a provider of
 * SupportEmailSender and, on each injectMembers call, takes one sender from it and writes it
 * straight into the fragment's supportEmailSender field. The static injectSupportEmailSender does
 * only the field write, so code already holding a sender can set it without a provider.
 */
package com.telvarel.settings.presentation;

import com.telvarel.support.SupportEmailSender;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class UserSupportPreferenceFragment_MembersInjector implements MembersInjector<UserSupportPreferenceFragment> {
  private final Provider<SupportEmailSender> supportEmailSenderProvider;

  public UserSupportPreferenceFragment_MembersInjector(
      Provider<SupportEmailSender> supportEmailSenderProvider) {
    this.supportEmailSenderProvider = supportEmailSenderProvider;
  }

  public static MembersInjector<UserSupportPreferenceFragment> create(
      Provider<SupportEmailSender> supportEmailSenderProvider) {
    return new UserSupportPreferenceFragment_MembersInjector(supportEmailSenderProvider);
  }

  @Override
  public void injectMembers(UserSupportPreferenceFragment instance) {
    // get() is called once per injection; whether that yields a new or a shared sender depends on
    // the provider's binding scope.
    injectSupportEmailSender(instance, supportEmailSenderProvider.get());
  }

  @InjectedFieldSignature("com.telvarel.settings.presentation.UserSupportPreferenceFragment.supportEmailSender")
  public static void injectSupportEmailSender(UserSupportPreferenceFragment instance,
      SupportEmailSender supportEmailSender) {
    instance.supportEmailSender = supportEmailSender;
  }
}
