/*
 * Inflates the page_search layout, or wraps a view tree already inflated from it, and keeps typed
 * references to its ScrollView root and four views inside it. Both inflate overloads end in bind,
 * the only caller of the private constructor, so an instance exists only when every view was
 * found. bind looks each ID up below the root and throws a NullPointerException naming the first
 * one missing. The root itself fills both rootView and produitsProposes.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.ClearableEditText;
import com.telvarel.R;

public final class PageSearchBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ListView listeResultatRecherche;

  /**
   * Same object as rootView: the layout's root carries this ID, so bind fills it by casting the
   * root rather than by a lookup.
   */
  @NonNull
  public final ScrollView produitsProposes;

  @NonNull
  public final Button rechercher;

  @NonNull
  public final ClearableEditText saisieRecherche;

  @NonNull
  public final ImageButton triDistance;

  private PageSearchBinding(@NonNull ScrollView rootView,
      @NonNull ListView listeResultatRecherche, @NonNull ScrollView produitsProposes,
      @NonNull Button rechercher, @NonNull ClearableEditText saisieRecherche,
      @NonNull ImageButton triDistance) {
    this.rootView = rootView;
    this.listeResultatRecherche = listeResultatRecherche;
    this.produitsProposes = produitsProposes;
    this.rechercher = rechercher;
    this.saisieRecherche = saisieRecherche;
    this.triDistance = triDistance;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static PageSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build layout parameters from, so the root's
    // layout attributes from the XML are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PageSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.page_search, parent, false);
    // A true attachToParent needs a non-null parent, otherwise addView throws
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PageSearchBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its ID.
    int id;
    missingId: {
      id = R.id.liste_resultat_recherche;
      ListView listeResultatRecherche = ViewBindings.findChildViewById(rootView, id);
      if (listeResultatRecherche == null) {
        break missingId;
      }

      // findChildViewById searches only the root's children, never the root, so the root's own ID
      // is bound by this cast. A root that is not a ScrollView throws ClassCastException here,
      // after liste_resultat_recherche was already found.
      ScrollView produitsProposes = (ScrollView) rootView;

      id = R.id.rechercher;
      Button rechercher = ViewBindings.findChildViewById(rootView, id);
      if (rechercher == null) {
        break missingId;
      }

      id = R.id.saisie_recherche;
      ClearableEditText saisieRecherche = ViewBindings.findChildViewById(rootView, id);
      if (saisieRecherche == null) {
        break missingId;
      }

      id = R.id.tri_distance;
      ImageButton triDistance = ViewBindings.findChildViewById(rootView, id);
      if (triDistance == null) {
        break missingId;
      }

      return new PageSearchBinding((ScrollView) rootView, listeResultatRecherche,
          produitsProposes, rechercher, saisieRecherche, triDistance);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
