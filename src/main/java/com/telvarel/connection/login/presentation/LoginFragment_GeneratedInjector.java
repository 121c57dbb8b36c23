/*
 * Declares the hook a component uses to inject dependencies into LoginFragment.
 */
package com.telvarel.connection.login.presentation;

public interface LoginFragment_GeneratedInjector {
  void injectLoginFragment(LoginFragment loginFragment);
}
