/*
 * Binds the map_dock layout, a GridLayout of dock buttons and a seek bar. inflate builds the
 * layout and calls bind. bind resolves six descendants in order and stops at the first missing ID
 * with an exception that names it. dockFondu is taken as the root itself rather than looked up.
 * Every field is final and non-null once the constructor returns.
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

public final class MapDockBinding implements ViewBinding {
  @NonNull
  private final GridLayout rootView;

  /**
   * Five fields use the project's DockButton type, so the layout must declare that class or a
   * subclass under each of their IDs.
   */
  @NonNull
  public final DockButton bt3D;

  @NonNull
  public final DockButton btFonduAr;

  @NonNull
  public final DockButton btFonduAv;

  @NonNull
  public final DockButton carteExport;

  /**
   * Looked up the same way as the buttons. Nothing in this class sets its range or its listener.
   */
  @NonNull
  public final SeekBar coucheFondu;

  /**
   * The same GridLayout as rootView, exposed under its layout ID.
   */
  @NonNull
  public final GridLayout dockFondu;

  @NonNull
  public final DockButton fonduQuitter;

  private MapDockBinding(@NonNull GridLayout rootView, @NonNull DockButton bt3D,
      @NonNull DockButton btFonduAr, @NonNull DockButton btFonduAv,
      @NonNull DockButton carteExport, @NonNull SeekBar coucheFondu,
      @NonNull GridLayout dockFondu, @NonNull DockButton fonduQuitter) {
    this.rootView = rootView;
    this.bt3D = bt3D;
    this.btFonduAr = btFonduAr;
    this.btFonduAv = btFonduAv;
    this.carteExport = carteExport;
    this.coucheFondu = coucheFondu;
    this.dockFondu = dockFondu;
    this.fonduQuitter = fonduQuitter;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapDockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapDockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing parent with false gives the root layout parameters from parent without attaching it.
    // Attaching follows only if it was requested.
    View root = inflater.inflate(R.layout.map_dock, parent, false);
    if (attachToParent) {
      // Throws NullPointerException if attachToParent is true and parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapDockBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.bt_3D;
      DockButton bt3D = ViewBindings.findChildViewById(rootView, id);
      if (bt3D == null) {
        break missingId;
      }

      id = R.id.bt_fondu_ar;
      DockButton btFonduAr = ViewBindings.findChildViewById(rootView, id);
      if (btFonduAr == null) {
        break missingId;
      }

      id = R.id.bt_fondu_av;
      DockButton btFonduAv = ViewBindings.findChildViewById(rootView, id);
      if (btFonduAv == null) {
        break missingId;
      }

      id = R.id.carte_export;
      DockButton carteExport = ViewBindings.findChildViewById(rootView, id);
      if (carteExport == null) {
        break missingId;
      }

      id = R.id.couche_fondu;
      SeekBar coucheFondu = ViewBindings.findChildViewById(rootView, id);
      if (coucheFondu == null) {
        break missingId;
      }

      // Not searched, because findChildViewById skips rootView. The root itself is cast instead,
      // and a root that is not a GridLayout fails here with ClassCastException before
      // fondu_quitter is checked.
      GridLayout dockFondu = (GridLayout) rootView;

      id = R.id.fondu_quitter;
      DockButton fonduQuitter = ViewBindings.findChildViewById(rootView, id);
      if (fonduQuitter == null) {
        break missingId;
      }

      return new MapDockBinding((GridLayout) rootView, bt3D, btFonduAr, btFonduAv, carteExport,
          coucheFondu, dockFondu, fonduQuitter);
    }
    // Reached only through a break, so id is the ID whose lookup came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
