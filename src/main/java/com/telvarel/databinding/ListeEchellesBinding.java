/*
 * Binds the liste_echelles layout, a LinearLayout row with a name, a tile count and a check image,
 * to typed fields. inflate builds the view tree and passes its root to bind. bind searches
 * echelle_nom, nb_tuiles and picto_checked in that order and stops at the first one missing. The
 * root must be a LinearLayout, and it is exposed both through getRoot and as listeEchelles.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class ListeEchellesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView echelleNom;

  /**
   * Same object as rootView, set by casting the root rather than by id.
   */
  @NonNull
  public final LinearLayout listeEchelles;

  /**
   * Declared as CheckedTextView, so the view with id nb_tuiles must be of that class, or bind
   * throws ClassCastException when assigning it.
   */
  @NonNull
  public final CheckedTextView nbTuiles;

  @NonNull
  public final ImageView pictoChecked;

  private ListeEchellesBinding(@NonNull LinearLayout rootView, @NonNull TextView echelleNom,
      @NonNull LinearLayout listeEchelles, @NonNull CheckedTextView nbTuiles,
      @NonNull ImageView pictoChecked) {
    this.rootView = rootView;
    this.echelleNom = echelleNom;
    this.listeEchelles = listeEchelles;
    this.nbTuiles = nbTuiles;
    this.pictoChecked = pictoChecked;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListeEchellesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListeEchellesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only provides layout params; addView attaches the root
    // afterwards and needs parent non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.liste_echelles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListeEchellesBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Each break leaves the block with id on the failing lookup. For example, with nb_tuiles
    // absent, echelle_nom has been found, picto_checked is skipped, and the message names
    // nb_tuiles.
    missingId: {
      id = R.id.echelle_nom;
      TextView echelleNom = ViewBindings.findChildViewById(rootView, id);
      if (echelleNom == null) {
        break missingId;
      }

      // The cast runs before nb_tuiles is searched, so a root that is not a LinearLayout throws
      // ClassCastException first.
      LinearLayout listeEchelles = (LinearLayout) rootView;

      id = R.id.nb_tuiles;
      CheckedTextView nbTuiles = ViewBindings.findChildViewById(rootView, id);
      if (nbTuiles == null) {
        break missingId;
      }

      id = R.id.picto_checked;
      ImageView pictoChecked = ViewBindings.findChildViewById(rootView, id);
      if (pictoChecked == null) {
        break missingId;
      }

      // Only built after all three lookups returned a view.
      return new ListeEchellesBinding((LinearLayout) rootView, echelleNom, listeEchelles, nbTuiles,
          pictoChecked);
    }
    // getResourceName yields the package:type/entry name of the missing id for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
