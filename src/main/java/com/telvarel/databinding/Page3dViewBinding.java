/*
 * Binds the page_3d_view layout, a FrameLayout root, to eleven public views: five DockButton
 * children, a FrameLayout, a LinearLayout, a ProgressBar, a Fond_3D, a Cont_3D and the root
 * itself. inflate builds the tree from the resource and hands the root to bind. bind finds the ten
 * children by id in a fixed order and builds the binding only when all exist. page3DmainView is
 * the root cast to FrameLayout, the same object getRoot returns, while dock is a separate
 * FrameLayout found by id. A missing child ends bind with a NullPointerException naming that id.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.Cont_3D;
import com.telvarel.DockButton;
import com.telvarel.Fond_3D;
import com.telvarel.R;

public final class Page3dViewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DockButton baisser;

  @NonNull
  public final DockButton camerasub;

  @NonNull
  public final FrameLayout dock;

  @NonNull
  public final LinearLayout dockOutils;

  @NonNull
  public final Fond_3D fond3D;

  @NonNull
  public final FrameLayout page3DmainView;

  @NonNull
  public final DockButton relever;

  @NonNull
  public final ProgressBar terrainProgress;

  @NonNull
  public final Cont_3D the3dView;

  @NonNull
  public final DockButton zoomIn;

  @NonNull
  public final DockButton zoomOut;

  /**
   * The constructor is private, so instances exist only after bind has found every child.
   */
  private Page3dViewBinding(@NonNull FrameLayout rootView, @NonNull DockButton baisser,
      @NonNull DockButton camerasub, @NonNull FrameLayout dock, @NonNull LinearLayout dockOutils,
      @NonNull Fond_3D fond3D, @NonNull FrameLayout page3DmainView, @NonNull DockButton relever,
      @NonNull ProgressBar terrainProgress, @NonNull Cont_3D the3dView, @NonNull DockButton zoomIn,
      @NonNull DockButton zoomOut) {
    this.rootView = rootView;
    this.baisser = baisser;
    this.camerasub = camerasub;
    this.dock = dock;
    this.dockOutils = dockOutils;
    this.fond3D = fond3D;
    this.page3DmainView = page3DmainView;
    this.relever = relever;
    this.terrainProgress = terrainProgress;
    this.the3dView = the3dView;
    this.zoomIn = zoomIn;
    this.zoomOut = zoomOut;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Page3dViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives an unattached tree; with no parent, the root's layout params are not generated from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Page3dViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so the call returns the layout root rather than the parent.
    View root = inflater.inflate(R.layout.page_3d_view, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Page3dViewBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.baisser;
      DockButton baisser = ViewBindings.findChildViewById(rootView, id);
      if (baisser == null) {
        break missingId;
      }

      id = R.id.camerasub;
      DockButton camerasub = ViewBindings.findChildViewById(rootView, id);
      if (camerasub == null) {
        break missingId;
      }

      id = R.id.dock;
      FrameLayout dock = ViewBindings.findChildViewById(rootView, id);
      if (dock == null) {
        break missingId;
      }

      id = R.id.dock_outils;
      LinearLayout dockOutils = ViewBindings.findChildViewById(rootView, id);
      if (dockOutils == null) {
        break missingId;
      }

      id = R.id.fond_3D;
      Fond_3D fond3D = ViewBindings.findChildViewById(rootView, id);
      if (fond3D == null) {
        break missingId;
      }

      // The cast comes after five lookups and before five more. A root that is not a FrameLayout
      // throws ClassCastException before relever through zoom_out are checked.
      FrameLayout page3DmainView = (FrameLayout) rootView;

      id = R.id.relever;
      DockButton relever = ViewBindings.findChildViewById(rootView, id);
      if (relever == null) {
        break missingId;
      }

      id = R.id.terrain_progress;
      ProgressBar terrainProgress = ViewBindings.findChildViewById(rootView, id);
      if (terrainProgress == null) {
        break missingId;
      }

      // The result is assigned as a Cont_3D. A view of another class under this id therefore fails
      // with ClassCastException at this assignment, not with the missing-view error.
      id = R.id.the_3d_view;
      Cont_3D the3dView = ViewBindings.findChildViewById(rootView, id);
      if (the3dView == null) {
        break missingId;
      }

      id = R.id.zoom_in;
      DockButton zoomIn = ViewBindings.findChildViewById(rootView, id);
      if (zoomIn == null) {
        break missingId;
      }

      id = R.id.zoom_out;
      DockButton zoomOut = ViewBindings.findChildViewById(rootView, id);
      if (zoomOut == null) {
        break missingId;
      }

      return new Page3dViewBinding((FrameLayout) rootView, baisser, camerasub, dock, dockOutils,
          fond3D, page3DmainView, relever, terrainProgress, the3dView, zoomIn, zoomOut);
    }
    // Example: if only zoom_out is absent, nine checks pass, id holds zoom_out, and the message
    // names it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
