/*
 * Binds the measure_dock layout, whose root is a LinearLayout, to one FrameLayout, one TextView
 * and two DockButton children held in public final fields. inflate builds the tree, optionally
 * adds it to a parent, and hands the root to bind. bind looks up each child by id and builds the
 * instance only when all four are found. dockCompteurs is not looked up; it is the root itself,
 * the same object getRoot returns.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.DockButton;
import com.telvarel.R;

public final class MeasureDockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout cadreMesureCompteurs;

  @NonNull
  public final LinearLayout dockCompteurs;

  @NonNull
  public final TextView infoCompteur;

  @NonNull
  public final DockButton quiterCompteurs;

  @NonNull
  public final DockButton suiteCompteurs;

  /**
   * The constructor is private, so instances come only from bind once every lookup has succeeded.
   */
  private MeasureDockBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout cadreMesureCompteurs, @NonNull LinearLayout dockCompteurs,
      @NonNull TextView infoCompteur, @NonNull DockButton quiterCompteurs,
      @NonNull DockButton suiteCompteurs) {
    this.rootView = rootView;
    this.cadreMesureCompteurs = cadreMesureCompteurs;
    this.dockCompteurs = dockCompteurs;
    this.infoCompteur = infoCompteur;
    this.quiterCompteurs = quiterCompteurs;
    this.suiteCompteurs = suiteCompteurs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeasureDockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeasureDockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is never left to the inflater, so the returned view is always the layout root. The
    // parent, when given, only supplies layout params.
    View root = inflater.inflate(R.layout.measure_dock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeasureDockBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.cadre_mesure_compteurs;
      FrameLayout cadreMesureCompteurs = ViewBindings.findChildViewById(rootView, id);
      if (cadreMesureCompteurs == null) {
        break missingId;
      }

      // The cast sits between lookups. A missing cadre_mesure_compteurs is reported first, but
      // after that a root of another type throws ClassCastException before info_compteur is
      // checked.
      LinearLayout dockCompteurs = (LinearLayout) rootView;

      id = R.id.info_compteur;
      TextView infoCompteur = ViewBindings.findChildViewById(rootView, id);
      if (infoCompteur == null) {
        break missingId;
      }

      // Lookups run in this fixed order, so if both buttons are missing, only quiter_compteurs is
      // named in the error.
      id = R.id.quiter_compteurs;
      DockButton quiterCompteurs = ViewBindings.findChildViewById(rootView, id);
      if (quiterCompteurs == null) {
        break missingId;
      }

      id = R.id.suite_compteurs;
      DockButton suiteCompteurs = ViewBindings.findChildViewById(rootView, id);
      if (suiteCompteurs == null) {
        break missingId;
      }

      return new MeasureDockBinding((LinearLayout) rootView, cadreMesureCompteurs, dockCompteurs,
          infoCompteur, quiterCompteurs, suiteCompteurs);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
