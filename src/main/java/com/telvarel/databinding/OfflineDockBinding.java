/*
 * Binds the offline_dock layout, a GridLayout root holding six DockButton children, into one
 * object with a field per view. inflate creates the tree and passes its root to bind, which checks
 * each of the six ids in turn. bind builds the binding only when all six are present. dockCache is
 * the root itself, so it and getRoot give the same GridLayout.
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

public final class OfflineDockBinding implements ViewBinding {
  @NonNull
  private final GridLayout rootView;

  @NonNull
  public final DockButton cacheCadres;

  @NonNull
  public final DockButton cacheInfo;

  @NonNull
  public final DockButton cacheListes;

  @NonNull
  public final DockButton cachePurge;

  @NonNull
  public final DockButton cacheQuitter;

  @NonNull
  public final DockButton cacheRemplir;

  @NonNull
  public final GridLayout dockCache;

  /**
   * The constructor is private, so every instance comes from bind after all six buttons were
   * found.
   */
  private OfflineDockBinding(@NonNull GridLayout rootView, @NonNull DockButton cacheCadres,
      @NonNull DockButton cacheInfo, @NonNull DockButton cacheListes,
      @NonNull DockButton cachePurge, @NonNull DockButton cacheQuitter,
      @NonNull DockButton cacheRemplir, @NonNull GridLayout dockCache) {
    this.rootView = rootView;
    this.cacheCadres = cacheCadres;
    this.cacheInfo = cacheInfo;
    this.cacheListes = cacheListes;
    this.cachePurge = cachePurge;
    this.cacheQuitter = cacheQuitter;
    this.cacheRemplir = cacheRemplir;
    this.dockCache = dockCache;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static OfflineDockBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces an unattached tree whose root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static OfflineDockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the layout root comes back even when a parent is
    // given. The parent only supplies layout params.
    View root = inflater.inflate(R.layout.offline_dock, parent, false);
    if (attachToParent) {
      // This attaches by hand and needs a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static OfflineDockBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.cache_cadres;
      DockButton cacheCadres = ViewBindings.findChildViewById(rootView, id);
      if (cacheCadres == null) {
        break missingId;
      }

      id = R.id.cache_info;
      DockButton cacheInfo = ViewBindings.findChildViewById(rootView, id);
      if (cacheInfo == null) {
        break missingId;
      }

      id = R.id.cache_listes;
      DockButton cacheListes = ViewBindings.findChildViewById(rootView, id);
      if (cacheListes == null) {
        break missingId;
      }

      id = R.id.cache_purge;
      DockButton cachePurge = ViewBindings.findChildViewById(rootView, id);
      if (cachePurge == null) {
        break missingId;
      }

      id = R.id.cache_quitter;
      DockButton cacheQuitter = ViewBindings.findChildViewById(rootView, id);
      if (cacheQuitter == null) {
        break missingId;
      }

      id = R.id.cache_remplir;
      DockButton cacheRemplir = ViewBindings.findChildViewById(rootView, id);
      if (cacheRemplir == null) {
        break missingId;
      }

      // The cast happens only after all six lookups, so a missing button is always reported ahead
      // of a ClassCastException for a root that is not a GridLayout.
      GridLayout dockCache = (GridLayout) rootView;

      return new OfflineDockBinding((GridLayout) rootView, cacheCadres, cacheInfo, cacheListes,
          cachePurge, cacheQuitter, cacheRemplir, dockCache);
    }
    // Example: if cache_info and cache_purge are both absent, id stops at cache_info and only that
    // name appears in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
