/*
 * Binds the offline_dock_row layout, whose root is a GridLayout, to five DockButton children and
 * one child of plain View type. inflate builds the tree from the resource and passes its root to
 * bind, which finds each child by id in a fixed order. bind creates the binding only when every
 * child exists. dockCacheV2 is not looked up; it is the root itself, shared with getRoot. A
 * missing child makes bind throw a NullPointerException that names it.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.DockButton;
import com.telvarel.R;

public final class OfflineDockRowBinding implements ViewBinding {
  @NonNull
  private final GridLayout rootView;

  @NonNull
  public final DockButton btCacheV2;

  @NonNull
  public final DockButton cacheCadresV2;

  @NonNull
  public final DockButton cacheInfoV2;

  @NonNull
  public final DockButton cacheListesV2;

  @NonNull
  public final DockButton cachePurgeV2;

  @NonNull
  public final GridLayout dockCacheV2;

  /**
   * This field is typed as plain View, so any view class carrying the tracksInvisibleButton id
   * satisfies bind.
   */
  @NonNull
  public final View tracksInvisibleButton;

  private OfflineDockRowBinding(@NonNull GridLayout rootView, @NonNull DockButton btCacheV2,
      @NonNull DockButton cacheCadresV2, @NonNull DockButton cacheInfoV2,
      @NonNull DockButton cacheListesV2, @NonNull DockButton cachePurgeV2,
      @NonNull GridLayout dockCacheV2, @NonNull View tracksInvisibleButton) {
    this.rootView = rootView;
    this.btCacheV2 = btCacheV2;
    this.cacheCadresV2 = cacheCadresV2;
    this.cacheInfoV2 = cacheInfoV2;
    this.cacheListesV2 = cacheListesV2;
    this.cachePurgeV2 = cachePurgeV2;
    this.dockCacheV2 = dockCacheV2;
    this.tracksInvisibleButton = tracksInvisibleButton;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflineDockRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OfflineDockRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the result is always the layout root. The parent only supplies
    // layout params.
    View root = inflater.inflate(R.layout.offline_dock_row, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfflineDockRowBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.bt_cache_v2;
      DockButton btCacheV2 = ViewBindings.findChildViewById(rootView, id);
      if (btCacheV2 == null) {
        break missingId;
      }

      id = R.id.cache_cadres_v2;
      DockButton cacheCadresV2 = ViewBindings.findChildViewById(rootView, id);
      if (cacheCadresV2 == null) {
        break missingId;
      }

      id = R.id.cache_info_v2;
      DockButton cacheInfoV2 = ViewBindings.findChildViewById(rootView, id);
      if (cacheInfoV2 == null) {
        break missingId;
      }

      id = R.id.cache_listes_v2;
      DockButton cacheListesV2 = ViewBindings.findChildViewById(rootView, id);
      if (cacheListesV2 == null) {
        break missingId;
      }

      id = R.id.cache_purge_v2;
      DockButton cachePurgeV2 = ViewBindings.findChildViewById(rootView, id);
      if (cachePurgeV2 == null) {
        break missingId;
      }

      // The cast comes before the tracksInvisibleButton lookup. A root that is not a GridLayout
      // throws ClassCastException even if that child is also missing.
      GridLayout dockCacheV2 = (GridLayout) rootView;

      // This child is checked last, so the error names it only when all five buttons were found.
      id = R.id.tracksInvisibleButton;
      View tracksInvisibleButton = ViewBindings.findChildViewById(rootView, id);
      if (tracksInvisibleButton == null) {
        break missingId;
      }

      return new OfflineDockRowBinding((GridLayout) rootView, btCacheV2, cacheCadresV2, cacheInfoV2,
          cacheListesV2, cachePurgeV2, dockCacheV2, tracksInvisibleButton);
    }
    // Example: if bt_cache_v2 is missing, id never moves past it, so the message names bt_cache_v2
    // whatever else is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
