/*
 * Binds the signup_signin_separator layout, which has no child views with ids, so the binding
 * holds only its LinearLayout root. inflate inflates the layout and passes the root to bind, which
 * needs no lookups.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.telvarel.R;

public final class SignupSigninSeparatorBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private SignupSigninSeparatorBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SignupSigninSeparatorBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and does not attach the result.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignupSigninSeparatorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent true requires a non-null parent, because addView is called on it.
    View root = inflater.inflate(R.layout.signup_signin_separator, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SignupSigninSeparatorBinding bind(@NonNull View rootView) {
    // With no lookups to fail, this null check is the only way bind can report a missing view.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The cast throws ClassCastException if the root is not a LinearLayout.
    return new SignupSigninSeparatorBinding((LinearLayout) rootView);
  }
}
