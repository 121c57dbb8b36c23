/*
 * Binds the signup_fragment layout, rooted in a ScrollView, to typed fields. The fields cover four
 * text input layouts with their edit texts, a back image button, a material sign-up button, an
 * opt-in check box and several text views. Inflation goes through either inflate overload, which
 * always ends in bind. bind looks up all fifteen child ids one after another. Only when every
 * lookup succeeds does it call the private constructor. The first miss stops the lookups and
 * throws a NullPointerException that names the resource. After construction the object only
 * exposes the views; it never changes them.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telvarel.R;

public final class SignupFragmentBinding implements ViewBinding {
  /**
   * Returned by getRoot, typed as ScrollView so callers need no cast.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextInputEditText emailEditText;

  @NonNull
  public final TextInputLayout emailTextInputLayout;

  @NonNull
  public final TextInputEditText firstNameEditText;

  @NonNull
  public final TextInputLayout firstNameTextInputLayout;

  @NonNull
  public final TextInputEditText lastNameEditText;

  @NonNull
  public final TextInputLayout lastNameTextInputLayout;

  @NonNull
  public final TextInputEditText passwordEditText;

  @NonNull
  public final TextInputLayout passwordTextInputLayout;

  @NonNull
  public final ImageButton signupBackButton;

  @NonNull
  public final MaterialButton signupButton;

  /**
   * Declared as a TextView, so callers get only TextView methods here without casting.
   */
  @NonNull
  public final TextView signupLoginButton;

  /**
   * The opt-in check box; its checked state is read from the view itself, since this class stores
   * no copy.
   */
  @NonNull
  public final CheckBox signupOptinCheckBox;

  @NonNull
  public final TextView signupSigninTextView;

  @NonNull
  public final TextView signupTermsAndConditionsTextView;

  @NonNull
  public final TextView signupTitleTextView;

  /**
   * The sixteen arguments follow the field order; only bind calls this, so every argument is a
   * view it found.
   */
  private SignupFragmentBinding(@NonNull ScrollView rootView,
      @NonNull TextInputEditText emailEditText,
      @NonNull TextInputLayout emailTextInputLayout,
      @NonNull TextInputEditText firstNameEditText,
      @NonNull TextInputLayout firstNameTextInputLayout,
      @NonNull TextInputEditText lastNameEditText,
      @NonNull TextInputLayout lastNameTextInputLayout,
      @NonNull TextInputEditText passwordEditText,
      @NonNull TextInputLayout passwordTextInputLayout, @NonNull ImageButton signupBackButton,
      @NonNull MaterialButton signupButton, @NonNull TextView signupLoginButton,
      @NonNull CheckBox signupOptinCheckBox, @NonNull TextView signupSigninTextView,
      @NonNull TextView signupTermsAndConditionsTextView,
      @NonNull TextView signupTitleTextView) {
    this.rootView = rootView;
    this.emailEditText = emailEditText;
    this.emailTextInputLayout = emailTextInputLayout;
    this.firstNameEditText = firstNameEditText;
    this.firstNameTextInputLayout = firstNameTextInputLayout;
    this.lastNameEditText = lastNameEditText;
    this.lastNameTextInputLayout = lastNameTextInputLayout;
    this.passwordEditText = passwordEditText;
    this.passwordTextInputLayout = passwordTextInputLayout;
    this.signupBackButton = signupBackButton;
    this.signupButton = signupButton;
    this.signupLoginButton = signupLoginButton;
    this.signupOptinCheckBox = signupOptinCheckBox;
    this.signupSigninTextView = signupSigninTextView;
    this.signupTermsAndConditionsTextView = signupTermsAndConditionsTextView;
    this.signupTitleTextView = signupTitleTextView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static SignupFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // Leaves the root unattached with no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SignupFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // A non-null parent only supplies layout params here; attaching happens below, so
    // attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.signup_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind does the id checks, so an inflated layout missing any of the fifteen ids throws here
    // rather than returning a partial binding.
    return bind(root);
  }

  @NonNull
  public static SignupFragmentBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // The ids are checked in alphabetical order of their field names, and the loop stops at the
    // first miss. When several views are missing, the exception names the earliest one. For
    // example, with both passwordEditText and signupButton absent, id stops at passwordEditText
    // and signupButton is never searched.
    missingId: {
      id = R.id.emailEditText;
      TextInputEditText emailEditText = ViewBindings.findChildViewById(rootView, id);
      if (emailEditText == null) {
        break missingId;
      }

      id = R.id.emailTextInputLayout;
      TextInputLayout emailTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailTextInputLayout == null) {
        break missingId;
      }

      id = R.id.firstNameEditText;
      TextInputEditText firstNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (firstNameEditText == null) {
        break missingId;
      }

      id = R.id.firstNameTextInputLayout;
      TextInputLayout firstNameTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstNameTextInputLayout == null) {
        break missingId;
      }

      id = R.id.lastNameEditText;
      TextInputEditText lastNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (lastNameEditText == null) {
        break missingId;
      }

      id = R.id.lastNameTextInputLayout;
      TextInputLayout lastNameTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (lastNameTextInputLayout == null) {
        break missingId;
      }

      // From here on, a miss leaves the four email, first-name and last-name views already found
      // but discarded, because nothing is built until the end.
      id = R.id.passwordEditText;
      TextInputEditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.passwordTextInputLayout;
      TextInputLayout passwordTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordTextInputLayout == null) {
        break missingId;
      }

      id = R.id.signupBackButton;
      ImageButton signupBackButton = ViewBindings.findChildViewById(rootView, id);
      if (signupBackButton == null) {
        break missingId;
      }

      id = R.id.signupButton;
      MaterialButton signupButton = ViewBindings.findChildViewById(rootView, id);
      if (signupButton == null) {
        break missingId;
      }

      id = R.id.signupLoginButton;
      TextView signupLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (signupLoginButton == null) {
        break missingId;
      }

      id = R.id.signupOptinCheckBox;
      CheckBox signupOptinCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (signupOptinCheckBox == null) {
        break missingId;
      }

      id = R.id.signupSigninTextView;
      TextView signupSigninTextView = ViewBindings.findChildViewById(rootView, id);
      if (signupSigninTextView == null) {
        break missingId;
      }

      id = R.id.signupTermsAndConditionsTextView;
      TextView signupTermsAndConditionsTextView = ViewBindings.findChildViewById(rootView, id);
      if (signupTermsAndConditionsTextView == null) {
        break missingId;
      }

      id = R.id.signupTitleTextView;
      TextView signupTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (signupTitleTextView == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ScrollView; argument order must
      // match the constructor's parameter order.
      return new SignupFragmentBinding((ScrollView) rootView, emailEditText, emailTextInputLayout,
          firstNameEditText, firstNameTextInputLayout, lastNameEditText, lastNameTextInputLayout,
          passwordEditText, passwordTextInputLayout, signupBackButton, signupButton,
          signupLoginButton, signupOptinCheckBox, signupSigninTextView,
          signupTermsAndConditionsTextView, signupTitleTextView);
    }
    // Runs only after a break; id holds the last id assigned, which is the one that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
