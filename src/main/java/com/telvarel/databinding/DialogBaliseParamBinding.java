package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.ClearableEditText;
import com.telvarel.R;

public final class DialogBaliseParamBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as ClearableEditText, so if the layout declares a different view class under this id,
   * the assignment from findChildViewById fails with ClassCastException.
   */
  @NonNull
  public final ClearableEditText identifiant;

  @NonNull
  public final ClearableEditText passwd;

  private DialogBaliseParamBinding(@NonNull LinearLayout rootView,
      @NonNull ClearableEditText identifiant, @NonNull ClearableEditText passwd) {
    this.rootView = rootView;
    this.identifiant = identifiant;
    this.passwd = passwd;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogBaliseParamBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogBaliseParamBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters; attaching is left to the addView below.
    View root = inflater.inflate(R.layout.dialog_balise_param, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogBaliseParamBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.identifiant;
      ClearableEditText identifiant = ViewBindings.findChildViewById(rootView, id);
      if (identifiant == null) {
        break missingId;
      }

      id = R.id.passwd;
      ClearableEditText passwd = ViewBindings.findChildViewById(rootView, id);
      if (passwd == null) {
        break missingId;
      }

      return new DialogBaliseParamBinding((LinearLayout) rootView, identifiant, passwd);
    }
    // Converts the numeric id to its resource name so the message is readable rather than a bare
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
