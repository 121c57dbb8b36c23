/*
 * Binds the select_color_bottom_sheet layout: a CoordinatorLayout root holding one required
 * RecyclerView. inflate builds the layout and calls bind, which returns the binding when
 * selectColorListView is found and otherwise throws naming its id.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class SelectColorBottomSheetBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final RecyclerView selectColorListView;

  private SelectColorBottomSheetBinding(@NonNull CoordinatorLayout rootView,
      @NonNull RecyclerView selectColorListView) {
    this.rootView = rootView;
    this.selectColorListView = selectColorListView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectColorBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectColorBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is added to parent by hand after inflating with attachToRoot false, so bind gets
    // the layout root; attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.select_color_bottom_sheet, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectColorBottomSheetBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be reported by name.
    int id;
    // With a single lookup the only id the throw below can report is selectColorListView; the cast
    // on the return also needs rootView to be a CoordinatorLayout.
    missingId: {
      id = R.id.selectColorListView;
      RecyclerView selectColorListView = ViewBindings.findChildViewById(rootView, id);
      if (selectColorListView == null) {
        break missingId;
      }

      return new SelectColorBottomSheetBinding((CoordinatorLayout) rootView, selectColorListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
