/*
 * Declares the hook a component uses to inject dependencies into ResetPasswordBottomSheet.
 */
package com.telvarel.connection.login.resetpassword;

public interface ResetPasswordBottomSheet_GeneratedInjector {
  void injectResetPasswordBottomSheet(ResetPasswordBottomSheet resetPasswordBottomSheet);
}
