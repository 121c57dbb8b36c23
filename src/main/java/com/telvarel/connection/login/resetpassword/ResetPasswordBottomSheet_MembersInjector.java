/*
 * Fills the resetPasswordRepository field of a ResetPasswordBottomSheet after the sheet is
 * constructed. The repository comes from the provider on each injectMembers call.
 */
package com.telvarel.connection.login.resetpassword;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ResetPasswordBottomSheet_MembersInjector implements MembersInjector<ResetPasswordBottomSheet> {
  private final Provider<ResetPasswordRepository> resetPasswordRepositoryProvider;

  public ResetPasswordBottomSheet_MembersInjector(
      Provider<ResetPasswordRepository> resetPasswordRepositoryProvider) {
    this.resetPasswordRepositoryProvider = resetPasswordRepositoryProvider;
  }

  public static MembersInjector<ResetPasswordBottomSheet> create(
      Provider<ResetPasswordRepository> resetPasswordRepositoryProvider) {
    return new ResetPasswordBottomSheet_MembersInjector(resetPasswordRepositoryProvider);
  }

  @Override
  public void injectMembers(ResetPasswordBottomSheet instance) {
    // Calls the provider's get on every injection, so each sheet gets whatever the provider
    // returns at that moment, scoped or not.
    injectResetPasswordRepository(instance, resetPasswordRepositoryProvider.get());
  }

  /**
   * Static, so component code can set the field directly; the field therefore has to be accessible
   * from this package.
   */
  public static void injectResetPasswordRepository(ResetPasswordBottomSheet instance,
      ResetPasswordRepository resetPasswordRepository) {
    instance.resetPasswordRepository = resetPasswordRepository;
  }
}
