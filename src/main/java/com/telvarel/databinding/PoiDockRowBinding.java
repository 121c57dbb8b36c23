/*
 * Binds the poi_dock_row layout, whose root is an androidx GridLayout, to typed references for
 * seven DockButton children, one FrameLayout and one ProgressBar. Both inflate overloads inflate
 * the layout and hand its root to bind. bind resolves each child by id in a fixed order and
 * constructs the binding only if all are present. If one is missing, it throws a
 * NullPointerException carrying the resource name of the first missing id. The public final fields
 * are set once and never change after construction.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.DockButton;
import com.telvarel.R;

public final class PoiDockRowBinding implements ViewBinding {
  /**
   * This is the same object as dockReperesV2, and getRoot returns it.
   */
  @NonNull
  private final GridLayout rootView;

  @NonNull
  public final DockButton activeBaliseV2;

  @NonNull
  public final DockButton btReperesV2;

  /**
   * bind does not look this up by id; it casts the root to GridLayout, so it always aliases
   * rootView.
   */
  @NonNull
  public final GridLayout dockReperesV2;

  @NonNull
  public final DockButton repereBalisePosV2;

  @NonNull
  public final DockButton repereCameraV2;

  @NonNull
  public final FrameLayout repereFrameLayout;

  @NonNull
  public final ProgressBar repereListesProgressV2;

  @NonNull
  public final DockButton repereListesV2;

  @NonNull
  public final DockButton repereManuelV2;

  @NonNull
  public final DockButton reperePosV2;

  /**
   * The constructor is private, so only bind creates instances, and it does so only after all nine
   * id lookups have returned views.
   */
  private PoiDockRowBinding(@NonNull GridLayout rootView, @NonNull DockButton activeBaliseV2,
      @NonNull DockButton btReperesV2, @NonNull GridLayout dockReperesV2,
      @NonNull DockButton repereBalisePosV2, @NonNull DockButton repereCameraV2,
      @NonNull FrameLayout repereFrameLayout, @NonNull ProgressBar repereListesProgressV2,
      @NonNull DockButton repereListesV2, @NonNull DockButton repereManuelV2,
      @NonNull DockButton reperePosV2) {
    this.rootView = rootView;
    this.activeBaliseV2 = activeBaliseV2;
    this.btReperesV2 = btReperesV2;
    this.dockReperesV2 = dockReperesV2;
    this.repereBalisePosV2 = repereBalisePosV2;
    this.repereCameraV2 = repereCameraV2;
    this.repereFrameLayout = repereFrameLayout;
    this.repereListesProgressV2 = repereListesProgressV2;
    this.repereListesV2 = repereListesV2;
    this.repereManuelV2 = repereManuelV2;
    this.reperePosV2 = reperePosV2;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiDockRowBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates with no parent, so the returned root is detached and has no container
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PoiDockRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets false so parent only supplies layout params; attaching is a separate
    // addView, which throws NullPointerException if attachToParent is true and parent is null.
    View root = inflater.inflate(R.layout.poi_dock_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoiDockRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    // Lookups run in field order, and id keeps the id being tried when a break happens. For
    // example, with repere_listes_progress_v2 missing, the earlier lookups for active_balise_v2
    // through repereFrameLayout succeed, and the message reports repere_listes_progress_v2.
    missingId: {
      id = R.id.active_balise_v2;
      DockButton activeBaliseV2 = ViewBindings.findChildViewById(rootView, id);
      if (activeBaliseV2 == null) {
        break missingId;
      }

      id = R.id.bt_reperes_v2;
      DockButton btReperesV2 = ViewBindings.findChildViewById(rootView, id);
      if (btReperesV2 == null) {
        break missingId;
      }

      // This cast comes after two lookups have already run. It throws ClassCastException if the
      // root is not androidx.gridlayout.widget.GridLayout, including when the root is the platform
      // android.widget.GridLayout.
      GridLayout dockReperesV2 = (GridLayout) rootView;

      id = R.id.repere_balise_pos_v2;
      DockButton repereBalisePosV2 = ViewBindings.findChildViewById(rootView, id);
      if (repereBalisePosV2 == null) {
        break missingId;
      }

      id = R.id.repere_camera_v2;
      DockButton repereCameraV2 = ViewBindings.findChildViewById(rootView, id);
      if (repereCameraV2 == null) {
        break missingId;
      }

      id = R.id.repereFrameLayout;
      // The declared FrameLayout type is applied by an unchecked cast, so a view of another class
      // under this id throws ClassCastException here rather than breaking out.
      FrameLayout repereFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (repereFrameLayout == null) {
        break missingId;
      }

      id = R.id.repere_listes_progress_v2;
      ProgressBar repereListesProgressV2 = ViewBindings.findChildViewById(rootView, id);
      if (repereListesProgressV2 == null) {
        break missingId;
      }

      id = R.id.repere_listes_v2;
      DockButton repereListesV2 = ViewBindings.findChildViewById(rootView, id);
      if (repereListesV2 == null) {
        break missingId;
      }

      id = R.id.repere_manuel_v2;
      DockButton repereManuelV2 = ViewBindings.findChildViewById(rootView, id);
      if (repereManuelV2 == null) {
        break missingId;
      }

      id = R.id.repere_pos_v2;
      DockButton reperePosV2 = ViewBindings.findChildViewById(rootView, id);
      if (reperePosV2 == null) {
        break missingId;
      }

      return new PoiDockRowBinding((GridLayout) rootView, activeBaliseV2, btReperesV2,
          dockReperesV2, repereBalisePosV2, repereCameraV2, repereFrameLayout,
          repereListesProgressV2, repereListesV2, repereManuelV2, reperePosV2);
    }
    // getResourceName gives the full resource name for the error text and throws
    // Resources.NotFoundException for an id these resources do not contain.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
