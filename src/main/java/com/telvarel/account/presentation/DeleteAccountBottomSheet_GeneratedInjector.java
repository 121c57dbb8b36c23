/*
 * Declares one method that takes a DeleteAccountBottomSheet so a component can inject its fields.
 */
package com.telvarel.account.presentation;

public interface DeleteAccountBottomSheet_GeneratedInjector {
  void injectDeleteAccountBottomSheet(DeleteAccountBottomSheet deleteAccountBottomSheet);
}
