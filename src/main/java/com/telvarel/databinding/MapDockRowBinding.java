/*
 * Binds map_dock_row, a GridLayout holding five DockButton controls and a SeekBar, whose IDs all
 * end in _v2. bind looks them up in order, reports the first absent one by its resource name, and
 * passes them with the root to the private constructor. dockFonduV2 is the root itself. The
 * inflate overloads only build the layout and then defer to bind.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.DockButton;
import com.telvarel.R;

public final class MapDockRowBinding implements ViewBinding {
  @NonNull
  private final GridLayout rootView;

  @NonNull
  public final DockButton bt3DV2;

  @NonNull
  public final DockButton btFonduArV2;

  @NonNull
  public final DockButton btFonduAvV2;

  /**
   * btFonduV2 has no counterpart in MapDockBinding, which has fonduQuitter instead, so the two
   * bindings do not expose the same fields.
   */
  @NonNull
  public final DockButton btFonduV2;

  @NonNull
  public final DockButton carteExportV2;

  @NonNull
  public final SeekBar coucheFonduV2;

  /**
   * Refers to rootView, so getRoot and this field return the same GridLayout.
   */
  @NonNull
  public final GridLayout dockFonduV2;

  private MapDockRowBinding(@NonNull GridLayout rootView, @NonNull DockButton bt3DV2,
      @NonNull DockButton btFonduArV2, @NonNull DockButton btFonduAvV2,
      @NonNull DockButton btFonduV2, @NonNull DockButton carteExportV2,
      @NonNull SeekBar coucheFonduV2, @NonNull GridLayout dockFonduV2) {
    this.rootView = rootView;
    this.bt3DV2 = bt3DV2;
    this.btFonduArV2 = btFonduArV2;
    this.btFonduAvV2 = btFonduAvV2;
    this.btFonduV2 = btFonduV2;
    this.carteExportV2 = carteExportV2;
    this.coucheFonduV2 = coucheFonduV2;
    this.dockFonduV2 = dockFonduV2;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapDockRowBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is detached and must be added to a container by the
    // caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapDockRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. When attachToParent is true, the next lines add the root to
    // parent, which must then be non-null.
    View root = inflater.inflate(R.layout.map_dock_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapDockRowBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.bt_3D_v2;
      DockButton bt3DV2 = ViewBindings.findChildViewById(rootView, id);
      if (bt3DV2 == null) {
        break missingId;
      }

      id = R.id.bt_fondu_ar_v2;
      DockButton btFonduArV2 = ViewBindings.findChildViewById(rootView, id);
      if (btFonduArV2 == null) {
        break missingId;
      }

      id = R.id.bt_fondu_av_v2;
      DockButton btFonduAvV2 = ViewBindings.findChildViewById(rootView, id);
      if (btFonduAvV2 == null) {
        break missingId;
      }

      // Checked after the forward and back buttons. Reordering these blocks changes which ID is
      // named when several are missing.
      id = R.id.bt_fondu_v2;
      DockButton btFonduV2 = ViewBindings.findChildViewById(rootView, id);
      if (btFonduV2 == null) {
        break missingId;
      }

      id = R.id.carte_export_v2;
      DockButton carteExportV2 = ViewBindings.findChildViewById(rootView, id);
      if (carteExportV2 == null) {
        break missingId;
      }

      id = R.id.couche_fondu_v2;
      SeekBar coucheFonduV2 = ViewBindings.findChildViewById(rootView, id);
      if (coucheFonduV2 == null) {
        break missingId;
      }

      // This cast is the last step, taken after every lookup has succeeded. Unlike in
      // MapDockBinding, no lookup follows it, so a root of the wrong type is detected only after
      // all six views were found.
      GridLayout dockFonduV2 = (GridLayout) rootView;

      return new MapDockRowBinding((GridLayout) rootView, bt3DV2, btFonduArV2, btFonduAvV2,
          btFonduV2, carteExportV2, coucheFonduV2, dockFonduV2);
    }
    // id holds the ID of the lookup that returned null, and getResourceName turns it into a
    // readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
