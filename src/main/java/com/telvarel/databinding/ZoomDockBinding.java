/*
 * Holds typed references into the zoom_dock layout. Its LinearLayout root also serves as dockZoom
 * and contains a second LinearLayout, zoom, plus DockButtons, a TextView and a ZoomControler view.
 * inflate creates the tree and bind resolves each child by id in a fixed order, throwing on the
 * first missing one. The fields are final and set only in the private constructor, so a binding
 * keeps the same views for its whole life.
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

import com.telvarel.DockButton;
import com.telvarel.R;
import com.telvarel.ZoomControler;

public final class ZoomDockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DockButton btZoomMoins;

  @NonNull
  public final DockButton btZoomPlus;

  /**
   * The root itself, so dockZoom and getRoot return one object; zoom is a different, nested
   * LinearLayout found by id.
   */
  @NonNull
  public final LinearLayout dockZoom;

  @NonNull
  public final LinearLayout zoom;

  @NonNull
  public final TextView zoomEchelle;

  @NonNull
  public final ZoomControler zoomPgb;

  @NonNull
  public final DockButton zoomQuitter;

  private ZoomDockBinding(@NonNull LinearLayout rootView, @NonNull DockButton btZoomMoins,
      @NonNull DockButton btZoomPlus, @NonNull LinearLayout dockZoom, @NonNull LinearLayout zoom,
      @NonNull TextView zoomEchelle, @NonNull ZoomControler zoomPgb,
      @NonNull DockButton zoomQuitter) {
    this.rootView = rootView;
    this.btZoomMoins = btZoomMoins;
    this.btZoomPlus = btZoomPlus;
    this.dockZoom = dockZoom;
    this.zoom = zoom;
    this.zoomEchelle = zoomEchelle;
    this.zoomPgb = zoomPgb;
    this.zoomQuitter = zoomQuitter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ZoomDockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, since addView is called on it after an unattached
   * inflate.
   */
  @NonNull
  public static ZoomDockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.zoom_dock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ZoomDockBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.bt_zoom_moins;
      DockButton btZoomMoins = ViewBindings.findChildViewById(rootView, id);
      if (btZoomMoins == null) {
        break missingId;
      }

      id = R.id.bt_zoom_plus;
      DockButton btZoomPlus = ViewBindings.findChildViewById(rootView, id);
      if (btZoomPlus == null) {
        break missingId;
      }

      // Cast without lookup, between lookups: a non-LinearLayout root throws ClassCastException
      // here only if both buttons before it were found.
      LinearLayout dockZoom = (LinearLayout) rootView;

      id = R.id.zoom;
      LinearLayout zoom = ViewBindings.findChildViewById(rootView, id);
      if (zoom == null) {
        break missingId;
      }

      id = R.id.zoom_echelle;
      TextView zoomEchelle = ViewBindings.findChildViewById(rootView, id);
      if (zoomEchelle == null) {
        break missingId;
      }

      // The result is assigned to a ZoomControler variable, so a view of another class under this
      // id throws ClassCastException instead of taking the missing-view path.
      id = R.id.zoom_pgb;
      ZoomControler zoomPgb = ViewBindings.findChildViewById(rootView, id);
      if (zoomPgb == null) {
        break missingId;
      }

      id = R.id.zoom_quitter;
      DockButton zoomQuitter = ViewBindings.findChildViewById(rootView, id);
      if (zoomQuitter == null) {
        break missingId;
      }

      return new ZoomDockBinding((LinearLayout) rootView, btZoomMoins, btZoomPlus, dockZoom, zoom,
          zoomEchelle, zoomPgb, zoomQuitter);
    }
    // Reached only by a break, so id names the first lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
