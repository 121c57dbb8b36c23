/*
 * Wraps the layer_category_item layout: a LinearLayout root with one TextView. bind looks up that
 * single child and throws a NullPointerException naming it if it is absent. Otherwise it casts the
 * root and builds the binding.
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

public final class LayerCategoryItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Uses the same id constant as the text view in LayerSelectionItemBinding, but each bind
   * searches only below its own root, so the two do not collide.
   */
  @NonNull
  public final TextView layerSelectionTextView;

  private LayerCategoryItemBinding(@NonNull LinearLayout rootView,
      @NonNull TextView layerSelectionTextView) {
    this.rootView = rootView;
    this.layerSelectionTextView = layerSelectionTextView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayerCategoryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayerCategoryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the item root, which bind expects. Attaching, if
    // requested, happens below.
    View root = inflater.inflate(R.layout.layer_category_item, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayerCategoryItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception below, with its id.
    int id;
    missingId: {
      id = R.id.layerSelectionTextView;
      TextView layerSelectionTextView = ViewBindings.findChildViewById(rootView, id);
      if (layerSelectionTextView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout fails here with ClassCastException, after the child has
      // already been found.
      return new LayerCategoryItemBinding((LinearLayout) rootView, layerSelectionTextView);
    }
    // Turns the missing id into its resource name, e.g. com.telvarel:id/layerSelectionTextView.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
