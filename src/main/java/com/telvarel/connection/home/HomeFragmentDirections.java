/*
 * Builds NavDirections for the home screen's two actions. Each one carries only its action id and
 * an empty argument bundle.
 */
package com.telvarel.connection.home;

import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.telvarel.R;

/**
 * Navigation actions available from the connection home screen: to login and to signup, neither
 * with arguments.
 */
public class HomeFragmentDirections {
  private HomeFragmentDirections() {
  }

  public static NavDirections actionOpenLogin() {
    return new ActionOnlyNavDirections(R.id.action_open_login);
  }

  public static NavDirections actionOpenSignup() {
    return new ActionOnlyNavDirections(R.id.action_open_signup);
  }
}
