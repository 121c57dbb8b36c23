/*
 * Inflates the resultat_recherche layout, or wraps a tree already inflated from it, and keeps
 * typed references to its LinearLayout root and to the two ImageButtons and two TextViews below
 * it. Both inflate overloads hand the new root to bind, and the private constructor is reached
 * only from bind, so every field of an instance is set. bind stops at the first absent ID and
 * throws a NullPointerException carrying that ID's resource name.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class ResultatRechercheBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton bgotoRecherche;

  @NonNull
  public final TextView sousTitreRecherche;

  @NonNull
  public final TextView titreRecherche;

  @NonNull
  public final ImageButton visibleRecherche;

  private ResultatRechercheBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton bgotoRecherche, @NonNull TextView sousTitreRecherche,
      @NonNull TextView titreRecherche, @NonNull ImageButton visibleRecherche) {
    this.rootView = rootView;
    this.bgotoRecherche = bgotoRecherche;
    this.sousTitreRecherche = sousTitreRecherche;
    this.titreRecherche = titreRecherche;
    this.visibleRecherche = visibleRecherche;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ResultatRechercheBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ResultatRechercheBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching through inflate would return the parent instead of the layout root, so the parent
    // only supplies layout parameters and addView does the attaching.
    View root = inflater.inflate(R.layout.resultat_recherche, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ResultatRechercheBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.bgoto_recherche;
      // The lookup is generic, so the ImageButton cast happens on assignment: a view with this ID
      // but another class throws ClassCastException rather than the missing-ID error.
      ImageButton bgotoRecherche = ViewBindings.findChildViewById(rootView, id);
      if (bgotoRecherche == null) {
        break missingId;
      }

      id = R.id.sous_titre_recherche;
      TextView sousTitreRecherche = ViewBindings.findChildViewById(rootView, id);
      if (sousTitreRecherche == null) {
        break missingId;
      }

      id = R.id.titre_recherche;
      TextView titreRecherche = ViewBindings.findChildViewById(rootView, id);
      if (titreRecherche == null) {
        break missingId;
      }

      id = R.id.visible_recherche;
      ImageButton visibleRecherche = ViewBindings.findChildViewById(rootView, id);
      if (visibleRecherche == null) {
        break missingId;
      }

      // The root is cast only here, after all four lookups succeed, so a root that is not a
      // LinearLayout is reported as ClassCastException and never as a missing ID.
      return new ResultatRechercheBinding((LinearLayout) rootView, bgotoRecherche, sousTitreRecherche,
          titreRecherche, visibleRecherche);
    }
    // id still holds the ID whose lookup failed, since each break follows directly after its own
    // assignment. getResourceName turns it into the package:id/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
