/*
 * Binds the measure_dock_row layout, whose root is a GridLayout, to a FrameLayout, a TextView and
 * two DockButton children kept in public final fields. inflate creates the tree from the resource
 * and passes the root to bind, which resolves each child by id in a fixed order. dockCompteursV2
 * is the root view itself, so it and getRoot refer to one object. A missing child stops bind with
 * a NullPointerException naming that id.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.DockButton;
import com.telvarel.R;

public final class MeasureDockRowBinding implements ViewBinding {
  @NonNull
  private final GridLayout rootView;

  @NonNull
  public final FrameLayout cadreMesureCompteursV2;

  @NonNull
  public final DockButton compteursV2;

  @NonNull
  public final GridLayout dockCompteursV2;

  @NonNull
  public final TextView infoCompteurV2;

  @NonNull
  public final DockButton suiteCompteursV2;

  private MeasureDockRowBinding(@NonNull GridLayout rootView,
      @NonNull FrameLayout cadreMesureCompteursV2, @NonNull DockButton compteursV2,
      @NonNull GridLayout dockCompteursV2, @NonNull TextView infoCompteurV2,
      @NonNull DockButton suiteCompteursV2) {
    this.rootView = rootView;
    this.cadreMesureCompteursV2 = cadreMesureCompteursV2;
    this.compteursV2 = compteursV2;
    this.dockCompteursV2 = dockCompteursV2;
    this.infoCompteurV2 = infoCompteurV2;
    this.suiteCompteursV2 = suiteCompteursV2;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MeasureDockRowBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and stays unattached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MeasureDockRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.measure_dock_row, parent, false);
    // The parent is added to only here, after inflating with attachToRoot false. If attachToParent
    // is true and parent is null, this throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MeasureDockRowBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.cadre_mesure_compteurs_v2;
      FrameLayout cadreMesureCompteursV2 = ViewBindings.findChildViewById(rootView, id);
      if (cadreMesureCompteursV2 == null) {
        break missingId;
      }

      id = R.id.compteurs_v2;
      DockButton compteursV2 = ViewBindings.findChildViewById(rootView, id);
      if (compteursV2 == null) {
        break missingId;
      }

      // The cast comes after two lookups. A root that is not a GridLayout throws
      // ClassCastException here, before info_compteur_v2 and suite_compteurs_v2 are checked.
      GridLayout dockCompteursV2 = (GridLayout) rootView;

      id = R.id.info_compteur_v2;
      TextView infoCompteurV2 = ViewBindings.findChildViewById(rootView, id);
      if (infoCompteurV2 == null) {
        break missingId;
      }

      id = R.id.suite_compteurs_v2;
      DockButton suiteCompteursV2 = ViewBindings.findChildViewById(rootView, id);
      if (suiteCompteursV2 == null) {
        break missingId;
      }

      return new MeasureDockRowBinding((GridLayout) rootView, cadreMesureCompteursV2, compteursV2,
          dockCompteursV2, infoCompteurV2, suiteCompteursV2);
    }
    // Example: if only suite_compteurs_v2 is absent, all earlier checks pass and the message ends
    // with that id's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
