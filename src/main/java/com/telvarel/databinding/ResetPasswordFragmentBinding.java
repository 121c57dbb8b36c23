/*
 * Binds the views of the reset_password_fragment layout, two material buttons, an input layout
 * with its edit text and two text views, under a CoordinatorLayout root. Callers get an instance
 * through inflate, which builds the layout and passes its root to bind, or by calling bind on a
 * root they already have. bind checks the six child ids in order, throws naming the first missing
 * one, and exposes the root twice: through getRoot and as resetPasswordView.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telvarel.R;

public final class ResetPasswordFragmentBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton resetPasswordBackButton;

  @NonNull
  public final MaterialButton resetPasswordButton;

  @NonNull
  public final TextView resetPasswordConfirmationTextView;

  @NonNull
  public final TextInputEditText resetPasswordEditText;

  @NonNull
  public final TextInputLayout resetPasswordTextInputLayout;

  @NonNull
  public final TextView resetPasswordTitleTextView;

  /**
   * Same object as the private root: bind passes the cast rootView for both, so there is no
   * separate lookup for this id.
   */
  @NonNull
  public final CoordinatorLayout resetPasswordView;

  private ResetPasswordFragmentBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton resetPasswordBackButton, @NonNull MaterialButton resetPasswordButton,
      @NonNull TextView resetPasswordConfirmationTextView,
      @NonNull TextInputEditText resetPasswordEditText,
      @NonNull TextInputLayout resetPasswordTextInputLayout,
      @NonNull TextView resetPasswordTitleTextView,
      @NonNull CoordinatorLayout resetPasswordView) {
    this.rootView = rootView;
    this.resetPasswordBackButton = resetPasswordBackButton;
    this.resetPasswordButton = resetPasswordButton;
    this.resetPasswordConfirmationTextView = resetPasswordConfirmationTextView;
    this.resetPasswordEditText = resetPasswordEditText;
    this.resetPasswordTextInputLayout = resetPasswordTextInputLayout;
    this.resetPasswordTitleTextView = resetPasswordTitleTextView;
    this.resetPasswordView = resetPasswordView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResetPasswordFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResetPasswordFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the layout root, not parent, is what bind receives;
    // parent only lends layout parameters here, and it must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.reset_password_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResetPasswordFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be reported by name.
    int id;
    // Any failed lookup breaks to the throw with id still set to it; if resetPasswordButton and
    // resetPasswordTitleTextView are both absent, only resetPasswordButton is reported, since
    // lookups stop at the first null.
    missingId: {
      id = R.id.resetPasswordBackButton;
      MaterialButton resetPasswordBackButton = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordBackButton == null) {
        break missingId;
      }

      id = R.id.resetPasswordButton;
      MaterialButton resetPasswordButton = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordButton == null) {
        break missingId;
      }

      id = R.id.resetPasswordConfirmationTextView;
      TextView resetPasswordConfirmationTextView = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordConfirmationTextView == null) {
        break missingId;
      }

      id = R.id.resetPasswordEditText;
      // The generic result is cast on assignment, so a view under this id that is not a
      // TextInputEditText throws ClassCastException rather than failing the null check.
      TextInputEditText resetPasswordEditText = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordEditText == null) {
        break missingId;
      }

      id = R.id.resetPasswordTextInputLayout;
      TextInputLayout resetPasswordTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordTextInputLayout == null) {
        break missingId;
      }

      id = R.id.resetPasswordTitleTextView;
      TextView resetPasswordTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (resetPasswordTitleTextView == null) {
        break missingId;
      }

      // The root must be a CoordinatorLayout; a root of another class throws ClassCastException
      // here, after the six lookups have passed.
      CoordinatorLayout resetPasswordView = (CoordinatorLayout) rootView;

      return new ResetPasswordFragmentBinding((CoordinatorLayout) rootView, resetPasswordBackButton,
          resetPasswordButton, resetPasswordConfirmationTextView, resetPasswordEditText,
          resetPasswordTextInputLayout, resetPasswordTitleTextView, resetPasswordView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
