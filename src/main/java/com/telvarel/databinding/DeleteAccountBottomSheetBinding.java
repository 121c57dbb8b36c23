package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telvarel.R;

public final class DeleteAccountBottomSheetBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final MaterialButton deleteAccountButton;

  @NonNull
  public final CheckBox deleteAccountCheckBox;

  @NonNull
  public final TextView deleteAccountTitleTextView;

  private DeleteAccountBottomSheetBinding(@NonNull CoordinatorLayout rootView,
      @NonNull MaterialButton deleteAccountButton, @NonNull CheckBox deleteAccountCheckBox,
      @NonNull TextView deleteAccountTitleTextView) {
    this.rootView = rootView;
    this.deleteAccountButton = deleteAccountButton;
    this.deleteAccountCheckBox = deleteAccountCheckBox;
    this.deleteAccountTitleTextView = deleteAccountTitleTextView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DeleteAccountBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout attributes have no container to turn them into
    // layout parameters, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DeleteAccountBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false here even when attaching, so the only attach is the
    // addView below and the view is never added twice.
    View root = inflater.inflate(R.layout.delete_account_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DeleteAccountBottomSheetBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.deleteAccountButton;
      MaterialButton deleteAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountButton == null) {
        break missingId;
      }

      id = R.id.deleteAccountCheckBox;
      CheckBox deleteAccountCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountCheckBox == null) {
        break missingId;
      }

      id = R.id.deleteAccountTitleTextView;
      TextView deleteAccountTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (deleteAccountTitleTextView == null) {
        break missingId;
      }

      // The cast is not checked beforehand: a root that is not a CoordinatorLayout passes all
      // three lookups and then fails here with ClassCastException.
      return new DeleteAccountBottomSheetBinding((CoordinatorLayout) rootView, deleteAccountButton,
          deleteAccountCheckBox, deleteAccountTitleTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
