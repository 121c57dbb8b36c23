/*
 * Binds map_selection_fragment, a ScrollView that wraps one RecyclerView. bind requires that view,
 * and inflate builds the layout and then delegates to bind.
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

public final class MapSelectionFragmentBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * Only the list view is exposed. Nothing in this class sets its adapter or its layout manager.
   */
  @NonNull
  public final RecyclerView mapSelectionRecyclerView;

  private MapSelectionFragmentBinding(@NonNull ScrollView rootView,
      @NonNull RecyclerView mapSelectionRecyclerView) {
    this.rootView = rootView;
    this.mapSelectionRecyclerView = mapSelectionRecyclerView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static MapSelectionFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapSelectionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach. Attaching happens on the next lines, which need a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.map_selection_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapSelectionFragmentBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.mapSelectionRecyclerView;
      // This is the single lookup: if it returns null, id names mapSelectionRecyclerView in the
      // exception below.
      RecyclerView mapSelectionRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (mapSelectionRecyclerView == null) {
        break missingId;
      }

      // Casts the root to ScrollView; a root of another type throws ClassCastException here.
      return new MapSelectionFragmentBinding((ScrollView) rootView, mapSelectionRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so a missing list view fails at bind time without the caller needing a try block.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
