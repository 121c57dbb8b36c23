/*
 * Gives the signup screen its navigation actions: actionOpenLogin wraps action_open_login in a
 * NavDirections that carries no arguments.
 */
package com.telvarel.connection.signup.presentation;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.telvarel.R;

public class SignupFragmentDirections {
  private SignupFragmentDirections() {
  }

  public static NavDirections actionOpenLogin() {
    return new ActionOnlyNavDirections(R.id.action_open_login);
  }
}
