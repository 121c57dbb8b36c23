/*
 * Supplies navigation directions from the login screen: one argument-free action that opens
 * signup.
 */
package com.telvarel.connection.login.presentation;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.telvarel.R;

public class LoginFragmentDirections {
  private LoginFragmentDirections() {
  }

  /**
   * Carries only the action id, so no arguments reach the destination.
   */
  public static NavDirections actionOpenSignup() {
    return new ActionOnlyNavDirections(R.id.action_open_signup);
  }
}
