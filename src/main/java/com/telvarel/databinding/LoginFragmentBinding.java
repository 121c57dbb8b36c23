/*
 * Holds typed references to the views of the login_fragment layout, so callers reach them without
 * doing their own lookups. A caller either inflates the layout through one of the inflate
 * overloads, which both end in bind, or passes an already inflated root straight to bind. bind
 * checks every required view in a fixed order. On success it hands them all to the private
 * constructor, so each public field is set once and is never null afterwards. The first absent ID
 * aborts the whole binding with an exception that names that ID.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.login.widget.LoginButton;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telvarel.R;

/**
 * Instances never change: every field is final and is set only by the constructor, and only bind
 * calls the constructor.
 */
public final class LoginFragmentBinding implements ViewBinding {
  /**
   * This is the view bind received, cast to ScrollView at the very end of bind. A root of another
   * type passes every lookup and then fails at that cast with ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageButton loginBackButton;

  @NonNull
  public final MaterialButton loginButton;

  @NonNull
  public final MaterialButton loginCustomFacebookButton;

  @NonNull
  public final TextInputEditText loginEmailEditText;

  @NonNull
  public final TextInputLayout loginEmailTextInputLayout;

  @NonNull
  public final LoginButton loginFacebookButton;

  @NonNull
  public final TextInputEditText loginPasswordEditText;

  @NonNull
  public final TextInputLayout loginPasswordTextInputLayout;

  /**
   * Not a plain view: the included separator layout is wrapped in its own binding, so its children
   * are reached through this object rather than through this class.
   */
  @NonNull
  public final SignupSigninSeparatorBinding loginSeparatorView;

  @NonNull
  public final TextView loginSignupButton;

  @NonNull
  public final TextView loginSignupTextView;

  @NonNull
  public final TextView loginTitleTextView;

  @NonNull
  public final TextView openResetPasswordBackButton;

  /**
   * Private so that instances come only from bind, which has already found every argument. The
   * constructor itself does no checks.
   */
  private LoginFragmentBinding(@NonNull ScrollView rootView,
      @NonNull ImageButton loginBackButton, @NonNull MaterialButton loginButton,
      @NonNull MaterialButton loginCustomFacebookButton, @NonNull TextInputEditText loginEmailEditText,
      @NonNull TextInputLayout loginEmailTextInputLayout, @NonNull LoginButton loginFacebookButton,
      @NonNull TextInputEditText loginPasswordEditText,
      @NonNull TextInputLayout loginPasswordTextInputLayout,
      @NonNull SignupSigninSeparatorBinding loginSeparatorView, @NonNull TextView loginSignupButton,
      @NonNull TextView loginSignupTextView, @NonNull TextView loginTitleTextView,
      @NonNull TextView openResetPasswordBackButton) {
    this.rootView = rootView;
    this.loginBackButton = loginBackButton;
    this.loginButton = loginButton;
    this.loginCustomFacebookButton = loginCustomFacebookButton;
    this.loginEmailEditText = loginEmailEditText;
    this.loginEmailTextInputLayout = loginEmailTextInputLayout;
    this.loginFacebookButton = loginFacebookButton;
    this.loginPasswordEditText = loginPasswordEditText;
    this.loginPasswordTextInputLayout = loginPasswordTextInputLayout;
    this.loginSeparatorView = loginSeparatorView;
    this.loginSignupButton = loginSignupButton;
    this.loginSignupTextView = loginSignupTextView;
    this.loginTitleTextView = loginTitleTextView;
    this.openResetPasswordBackButton = openResetPasswordBackButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the view bind received, typed as ScrollView, so callers can use ScrollView methods
    // without casting.
    return rootView;
  }

  @NonNull
  public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, no container layout parameters are applied to the root and nothing is
    // attached, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, even when attachToParent is true. Passing parent
    // still lets it build layout parameters suited to that container; attaching is done by hand
    // below.
    View root = inflater.inflate(R.layout.login_fragment, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, because it is dereferenced here
      // without a check.
      parent.addView(root);
    }
    // Binding runs after any attach, so the view is already inside parent when bind starts its
    // lookups.
    return bind(root);
  }

  @NonNull
  public static LoginFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    // The labelled block gives every failure one exit. Any break leaves id holding the ID just
    // tried, and only a complete pass reaches the return inside the block.
    missingId: {
      id = R.id.loginBackButton;
      // findChildViewById searches the descendants of rootView, not rootView itself. Its generic
      // result is cast to the declared variable type, so a view of another class under this ID
      // fails with ClassCastException instead of being reported missing.
      ImageButton loginBackButton = ViewBindings.findChildViewById(rootView, id);
      if (loginBackButton == null) {
        break missingId;
      }

      id = R.id.loginButton;
      MaterialButton loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.loginCustomFacebookButton;
      MaterialButton loginCustomFacebookButton = ViewBindings.findChildViewById(rootView, id);
      if (loginCustomFacebookButton == null) {
        break missingId;
      }

      id = R.id.loginEmailEditText;
      TextInputEditText loginEmailEditText = ViewBindings.findChildViewById(rootView, id);
      if (loginEmailEditText == null) {
        break missingId;
      }

      id = R.id.loginEmailTextInputLayout;
      TextInputLayout loginEmailTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginEmailTextInputLayout == null) {
        break missingId;
      }

      id = R.id.loginFacebookButton;
      LoginButton loginFacebookButton = ViewBindings.findChildViewById(rootView, id);
      if (loginFacebookButton == null) {
        break missingId;
      }

      id = R.id.loginPasswordEditText;
      TextInputEditText loginPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (loginPasswordEditText == null) {
        break missingId;
      }

      id = R.id.loginPasswordTextInputLayout;
      TextInputLayout loginPasswordTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginPasswordTextInputLayout == null) {
        break missingId;
      }

      // Only the root of the included separator is checked here. The views inside it are resolved
      // by SignupSigninSeparatorBinding.bind on the next line.
      id = R.id.loginSeparatorView;
      View loginSeparatorView = ViewBindings.findChildViewById(rootView, id);
      if (loginSeparatorView == null) {
        break missingId;
      }
      // Runs in the middle of the sequence, so the nested bind happens before loginSignupButton
      // and the later IDs are examined.
      SignupSigninSeparatorBinding binding_loginSeparatorView = SignupSigninSeparatorBinding.bind(loginSeparatorView);

      id = R.id.loginSignupButton;
      TextView loginSignupButton = ViewBindings.findChildViewById(rootView, id);
      if (loginSignupButton == null) {
        break missingId;
      }

      id = R.id.loginSignupTextView;
      TextView loginSignupTextView = ViewBindings.findChildViewById(rootView, id);
      if (loginSignupTextView == null) {
        break missingId;
      }

      id = R.id.loginTitleTextView;
      TextView loginTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (loginTitleTextView == null) {
        break missingId;
      }

      id = R.id.openResetPasswordBackButton;
      TextView openResetPasswordBackButton = ViewBindings.findChildViewById(rootView, id);
      if (openResetPasswordBackButton == null) {
        break missingId;
      }

      // Reached only when all thirteen views were found. The cast of rootView is the last step
      // that can still fail.
      return new LoginFragmentBinding((ScrollView) rootView, loginBackButton, loginButton,
          loginCustomFacebookButton, loginEmailEditText, loginEmailTextInputLayout,
          loginFacebookButton, loginPasswordEditText, loginPasswordTextInputLayout,
          binding_loginSeparatorView, loginSignupButton, loginSignupTextView, loginTitleTextView,
          openResetPasswordBackButton);
    }
    // Turns the numeric ID into its full resource name, in the form package:id/name. For example,
    // a layout without loginButton yields a message ending in id/loginButton.
    String missingId = rootView.getResources().getResourceName(id);
    // NullPointerException is unchecked, so callers need no try block, and a layout that does not
    // match fails at bind time rather than later.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
