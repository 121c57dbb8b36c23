/*
 * Binds map_category_item, whose root is a LinearLayout holding one required TextView. Both
 * inflate and bind yield a binding only if that view exists; otherwise bind throws an exception
 * naming its ID.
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

public final class MapCategoryItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView mapSelectionTextView;

  /**
   * Only bind calls this constructor, and only after the text view was found.
   */
  private MapCategoryItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView mapSelectionTextView) {
    this.rootView = rootView;
    this.mapSelectionTextView = mapSelectionTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapCategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here for layout parameters only. Attaching, if requested, is done by the next
    // lines, which need parent to be non-null.
    View root = inflater.inflate(R.layout.map_category_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapCategoryItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.mapSelectionTextView;
      // This is the single check, so when bind throws below, id always refers to
      // mapSelectionTextView.
      TextView mapSelectionTextView = ViewBindings.findChildViewById(rootView, id);
      if (mapSelectionTextView == null) {
        break missingId;
      }

      // The root must be a LinearLayout; any other root type throws ClassCastException here.
      return new MapCategoryItemBinding((LinearLayout) rootView, mapSelectionTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
