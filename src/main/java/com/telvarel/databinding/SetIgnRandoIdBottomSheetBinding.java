/*
 * Binds the set_ign_rando_id_bottom_sheet layout, whose root is a CoordinatorLayout, to typed
 * fields for an edit text, its text input layout, a title, a button and a close image. Callers use
 * either inflate overload or call bind on an already inflated view. bind looks up the five child
 * ids in a fixed order and stops at the first one missing, throwing with its resource name. One
 * field, setIgnIdView, is not looked up at all: it is the root itself.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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

public final class SetIgnRandoIdBottomSheetBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final TextInputEditText ignIdEditText;

  @NonNull
  public final TextInputLayout resetPasswordTextInputLayout;

  @NonNull
  public final TextView resetPasswordTitleTextView;

  @NonNull
  public final MaterialButton setIgnIdButton;

  @NonNull
  public final ImageView setIgnIdCloseButton;

  /**
   * Same object as rootView, not a child; bind fills it by casting the root, so getRoot and this
   * field return the same view.
   */
  @NonNull
  public final CoordinatorLayout setIgnIdView;

  /**
   * Only bind calls this, after all five lookups succeed.
   */
  private SetIgnRandoIdBottomSheetBinding(@NonNull CoordinatorLayout rootView,
      @NonNull TextInputEditText ignIdEditText,
      @NonNull TextInputLayout resetPasswordTextInputLayout,
      @NonNull TextView resetPasswordTitleTextView, @NonNull MaterialButton setIgnIdButton,
      @NonNull ImageView setIgnIdCloseButton, @NonNull CoordinatorLayout setIgnIdView) {
    this.rootView = rootView;
    this.ignIdEditText = ignIdEditText;
    this.resetPasswordTextInputLayout = resetPasswordTextInputLayout;
    this.resetPasswordTitleTextView = resetPasswordTitleTextView;
    this.setIgnIdButton = setIgnIdButton;
    this.setIgnIdCloseButton = setIgnIdCloseButton;
    this.setIgnIdView = setIgnIdView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SetIgnRandoIdBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SetIgnRandoIdBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping attachToRoot false lets the root get the parent's layout params
    // without being added yet; the addView below does the attaching, so it needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.set_ign_rando_id_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SetIgnRandoIdBottomSheetBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // Lookup order decides which id the exception names when several are missing: with
    // resetPasswordTitleTextView and setIgnIdButton both absent, id stops at
    // resetPasswordTitleTextView.
    missingId: {
      id = R.id.ignIdEditText;
      TextInputEditText ignIdEditText = ViewBindings.findChildViewById(rootView, id);
      if (ignIdEditText == null) {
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

      id = R.id.setIgnIdButton;
      MaterialButton setIgnIdButton = ViewBindings.findChildViewById(rootView, id);
      if (setIgnIdButton == null) {
        break missingId;
      }

      id = R.id.setIgnIdCloseButton;
      ImageView setIgnIdCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (setIgnIdCloseButton == null) {
        break missingId;
      }

      // The root is the view passed in, so it needs no lookup or null check; a root that is not a
      // CoordinatorLayout fails here with a ClassCastException.
      CoordinatorLayout setIgnIdView = (CoordinatorLayout) rootView;

      // rootView is cast a second time for the root field, so both fields refer to the same
      // object.
      return new SetIgnRandoIdBottomSheetBinding((CoordinatorLayout) rootView, ignIdEditText,
          resetPasswordTextInputLayout, resetPasswordTitleTextView, setIgnIdButton,
          setIgnIdCloseButton, setIgnIdView);
    }
    // Runs only after a break, when id still names the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
