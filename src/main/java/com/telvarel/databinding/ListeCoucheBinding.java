/*
 * Binds the liste_couche layout, a LinearLayout root with two TextViews, to typed fields. inflate
 * builds the tree and passes its root to bind; bind finds nb_tuiles_couche and then
 * nom_groupe_echelle, and builds the binding only if both exist.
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

import com.telvarel.R;

public final class ListeCoucheBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView nbTuilesCouche;

  @NonNull
  public final TextView nomGroupeEchelle;

  private ListeCoucheBinding(@NonNull LinearLayout rootView, @NonNull TextView nbTuilesCouche,
      @NonNull TextView nomGroupeEchelle) {
    this.rootView = rootView;
    this.nbTuilesCouche = nbTuilesCouche;
    this.nomGroupeEchelle = nomGroupeEchelle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListeCoucheBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListeCoucheBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so parent only supplies layout params; addView does the attaching
    // and needs parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.liste_couche, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListeCoucheBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // id is set before each lookup, so a break reports the id that failed. If nb_tuiles_couche is
    // missing, nom_groupe_echelle is never searched and the message names nb_tuiles_couche.
    missingId: {
      id = R.id.nb_tuiles_couche;
      TextView nbTuilesCouche = ViewBindings.findChildViewById(rootView, id);
      if (nbTuilesCouche == null) {
        break missingId;
      }

      id = R.id.nom_groupe_echelle;
      TextView nomGroupeEchelle = ViewBindings.findChildViewById(rootView, id);
      if (nomGroupeEchelle == null) {
        break missingId;
      }

      // The root cast throws ClassCastException when the root is not a LinearLayout.
      return new ListeCoucheBinding((LinearLayout) rootView, nbTuilesCouche, nomGroupeEchelle);
    }
    // Resolves the failing id to its package:type/entry name; an unknown id makes getResourceName
    // throw Resources.NotFoundException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
