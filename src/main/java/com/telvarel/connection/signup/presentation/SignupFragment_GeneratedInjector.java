/*
 * Declares the one hook a component uses to inject members into a SignupFragment.
 */
package com.telvarel.connection.signup.presentation;

public interface SignupFragment_GeneratedInjector {
  void injectSignupFragment(SignupFragment signupFragment);
}
