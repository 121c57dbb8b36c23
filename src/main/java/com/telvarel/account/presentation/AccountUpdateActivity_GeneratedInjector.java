/*
 * Declares one method that takes an AccountUpdateActivity so a component can inject its members.
 */
package com.telvarel.account.presentation;

public interface AccountUpdateActivity_GeneratedInjector {
  void injectAccountUpdateActivity(AccountUpdateActivity accountUpdateActivity);
}
