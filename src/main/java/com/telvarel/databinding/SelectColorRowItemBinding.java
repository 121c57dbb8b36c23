/*
 * Binds one row of the select_color_row_item layout, a LinearLayout root with a plain View and a
 * TextView, to final fields. inflate builds the layout and calls bind, which checks both child ids
 * in order, throws naming the first missing one, and exposes the root both through getRoot and as
 * selectColorView.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class SelectColorRowItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Declared as a plain View, so the lookup in bind accepts a view of any class under this id
   * without a ClassCastException.
   */
  @NonNull
  public final View selectColorImageView;

  @NonNull
  public final TextView selectColorTextView;

  @NonNull
  public final LinearLayout selectColorView;

  private SelectColorRowItemBinding(@NonNull LinearLayout rootView,
      @NonNull View selectColorImageView, @NonNull TextView selectColorTextView,
      @NonNull LinearLayout selectColorView) {
    this.rootView = rootView;
    this.selectColorImageView = selectColorImageView;
    this.selectColorTextView = selectColorTextView;
    this.selectColorView = selectColorView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectColorRowItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectColorRowItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root is returned and attached by hand; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.select_color_row_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectColorRowItemBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.selectColorImageView;
      View selectColorImageView = ViewBindings.findChildViewById(rootView, id);
      if (selectColorImageView == null) {
        break missingId;
      }

      id = R.id.selectColorTextView;
      TextView selectColorTextView = ViewBindings.findChildViewById(rootView, id);
      if (selectColorTextView == null) {
        break missingId;
      }

      // No lookup for selectColorView: it is the root cast to LinearLayout, which throws
      // ClassCastException if the row's root has another type.
      LinearLayout selectColorView = (LinearLayout) rootView;

      return new SelectColorRowItemBinding((LinearLayout) rootView, selectColorImageView,
          selectColorTextView, selectColorView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
