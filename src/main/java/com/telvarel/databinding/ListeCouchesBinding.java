/*
 * Binds the liste_couches layout, a LinearLayout row holding a name, a picto and a checked image,
 * to typed fields. inflate builds the tree and hands the root to bind; bind looks up three child
 * ids in turn and throws on the first one that is missing. The root must be a LinearLayout, and it
 * is returned both by getRoot and as listeCouches.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class ListeCouchesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView coucheChecked;

  @NonNull
  public final TextView coucheNom;

  /**
   * The root view itself, the same object getRoot returns; it is not a separate child.
   */
  @NonNull
  public final LinearLayout listeCouches;

  @NonNull
  public final ImageView pictoCouche;

  private ListeCouchesBinding(@NonNull LinearLayout rootView, @NonNull ImageView coucheChecked,
      @NonNull TextView coucheNom, @NonNull LinearLayout listeCouches,
      @NonNull ImageView pictoCouche) {
    this.rootView = rootView;
    this.coucheChecked = coucheChecked;
    this.coucheNom = coucheNom;
    this.listeCouches = listeCouches;
    this.pictoCouche = pictoCouche;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListeCouchesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListeCouchesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.liste_couches, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListeCouchesBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A break exits with id holding the lookup that failed. For example, a missing couche_nom
    // stops here after couche_checked was found, and picto_couche is never searched.
    missingId: {
      id = R.id.couche_checked;
      ImageView coucheChecked = ViewBindings.findChildViewById(rootView, id);
      if (coucheChecked == null) {
        break missingId;
      }

      id = R.id.couche_nom;
      TextView coucheNom = ViewBindings.findChildViewById(rootView, id);
      if (coucheNom == null) {
        break missingId;
      }

      // Obtained by casting the root instead of by a lookup; a root of another class throws
      // ClassCastException before picto_couche is searched.
      LinearLayout listeCouches = (LinearLayout) rootView;

      id = R.id.picto_couche;
      ImageView pictoCouche = ViewBindings.findChildViewById(rootView, id);
      if (pictoCouche == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded.
      return new ListeCouchesBinding((LinearLayout) rootView, coucheChecked, coucheNom,
          listeCouches, pictoCouche);
    }
    // The numeric id is turned into its package:type/entry name so the message says which view is
    // missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
