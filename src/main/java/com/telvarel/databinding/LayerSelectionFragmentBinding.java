/*
 * Wraps the layer_selection_fragment layout: a ScrollView root holding a RecyclerView. bind
 * requires that one child, throwing a NullPointerException naming its id if it is absent, then
 * casts the root to build the binding.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class LayerSelectionFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The single required child. It can sit at any depth below the root, because findChildViewById
   * calls findViewById on each direct child.
   */
  @NonNull
  public final RecyclerView layerSelectionRecyclerView;

  private LayerSelectionFragmentBinding(@NonNull ScrollView rootView,
      @NonNull RecyclerView layerSelectionRecyclerView) {
    this.rootView = rootView;
    this.layerSelectionRecyclerView = layerSelectionRecyclerView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static LayerSelectionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayerSelectionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the ScrollView root rather than the parent, so bind
    // receives the right view.
    View root = inflater.inflate(R.layout.layer_selection_fragment, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, because addView is called on it
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayerSelectionFragmentBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception below, with its id.
    int id;
    missingId: {
      // If the root is not a ViewGroup, this lookup returns null and this id is the one reported.
      id = R.id.layerSelectionRecyclerView;
      RecyclerView layerSelectionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (layerSelectionRecyclerView == null) {
        break missingId;
      }

      // The ScrollView cast runs only after the list was found, so a missing list is reported
      // first.
      return new LayerSelectionFragmentBinding((ScrollView) rootView, layerSelectionRecyclerView);
    }
    // Resolves the int id to its package:type/entry name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
