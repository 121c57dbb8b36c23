/*
 * Declares one method that takes an AccountPreferenceFragment so a component can inject its
 * fields.
 */
package com.telvarel.account.settings;

public interface AccountPreferenceFragment_GeneratedInjector {
  void injectAccountPreferenceFragment(AccountPreferenceFragment accountPreferenceFragment);
}
