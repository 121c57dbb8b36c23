/*
 * Binds map_layer_selection_activity, a ConstraintLayout with a toolbar, a tab strip with two tab
 * items, and a container for fragments. inflate builds the layout and calls bind. bind requires
 * all five views in a fixed order and stops at the first missing one, throwing an exception that
 * carries its resource name. On success, the private constructor stores the views in final fields.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabItem;
import com.google.android.material.tabs.TabLayout;
import com.telvarel.R;

public final class MapLayerSelectionActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as TabItem, so the lookup under this ID in bind must find a TabItem instance in the view
   * tree.
   */
  @NonNull
  public final TabItem layerSelectionTabItem;

  /**
   * Only the container view is held here. This class does not decide which fragment the container
   * shows.
   */
  @NonNull
  public final FragmentContainerView mapLayerSelectionFragmentContainerView;

  @NonNull
  public final TabLayout mapLayerSelectionTabLayout;

  @NonNull
  public final Toolbar mapLayerSelectionToolbar;

  @NonNull
  public final TabItem mapSelectionTabItem;

  /**
   * Private, so instances exist only after bind has found all five views.
   */
  private MapLayerSelectionActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull TabItem layerSelectionTabItem,
      @NonNull FragmentContainerView mapLayerSelectionFragmentContainerView,
      @NonNull TabLayout mapLayerSelectionTabLayout, @NonNull Toolbar mapLayerSelectionToolbar,
      @NonNull TabItem mapSelectionTabItem) {
    this.rootView = rootView;
    this.layerSelectionTabItem = layerSelectionTabItem;
    this.mapLayerSelectionFragmentContainerView = mapLayerSelectionFragmentContainerView;
    this.mapLayerSelectionTabLayout = mapLayerSelectionTabLayout;
    this.mapLayerSelectionToolbar = mapLayerSelectionToolbar;
    this.mapSelectionTabItem = mapSelectionTabItem;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapLayerSelectionActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapLayerSelectionActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only. Attaching is done afterwards, and only when
    // requested.
    View root = inflater.inflate(R.layout.map_layer_selection_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapLayerSelectionActivityBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.layerSelectionTabItem;
      // The search starts at the children of rootView, so an ID placed on the root
      // ConstraintLayout itself would not match.
      TabItem layerSelectionTabItem = ViewBindings.findChildViewById(rootView, id);
      if (layerSelectionTabItem == null) {
        break missingId;
      }

      id = R.id.mapLayerSelectionFragmentContainerView;
      // Found the same way as a plain view. The binding does not touch any fragment inside the
      // container.
      FragmentContainerView mapLayerSelectionFragmentContainerView = ViewBindings.findChildViewById(rootView, id);
      if (mapLayerSelectionFragmentContainerView == null) {
        break missingId;
      }

      id = R.id.mapLayerSelectionTabLayout;
      TabLayout mapLayerSelectionTabLayout = ViewBindings.findChildViewById(rootView, id);
      if (mapLayerSelectionTabLayout == null) {
        break missingId;
      }

      id = R.id.mapLayerSelectionToolbar;
      Toolbar mapLayerSelectionToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mapLayerSelectionToolbar == null) {
        break missingId;
      }

      id = R.id.mapSelectionTabItem;
      TabItem mapSelectionTabItem = ViewBindings.findChildViewById(rootView, id);
      if (mapSelectionTabItem == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout. Its type is not checked until this cast, after all
      // five lookups have succeeded.
      return new MapLayerSelectionActivityBinding((ConstraintLayout) rootView,
          layerSelectionTabItem, mapLayerSelectionFragmentContainerView, mapLayerSelectionTabLayout,
          mapLayerSelectionToolbar, mapSelectionTabItem);
    }
    // id holds the ID whose lookup returned null at the time of the break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
