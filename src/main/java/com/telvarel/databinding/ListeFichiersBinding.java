/*
 * Gives typed access to the views of the liste_fichiers layout: a root LinearLayout with an icon,
 * a progress bar, two image buttons and a title TextView. Either inflate overload inflates the
 * layout and passes the root to bind, which resolves the five children in a fixed order and
 * returns an instance holding them, or throws on the first one missing.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class ListeFichiersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView icone;

  @NonNull
  public final ProgressBar importEncours;

  @NonNull
  public final ImageButton infosDetail;

  @NonNull
  public final LinearLayout listeFichiers;

  @NonNull
  public final ImageButton supprimer;

  @NonNull
  public final TextView titreFichier;

  private ListeFichiersBinding(@NonNull LinearLayout rootView, @NonNull ImageView icone,
      @NonNull ProgressBar importEncours, @NonNull ImageButton infosDetail,
      @NonNull LinearLayout listeFichiers, @NonNull ImageButton supprimer,
      @NonNull TextView titreFichier) {
    this.rootView = rootView;
    this.icone = icone;
    this.importEncours = importEncours;
    this.infosDetail = infosDetail;
    this.listeFichiers = listeFichiers;
    this.supprimer = supprimer;
    this.titreFichier = titreFichier;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListeFichiersBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container and is left
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListeFichiersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params for the root, while attaching is left
    // to the explicit addView below.
    View root = inflater.inflate(R.layout.liste_fichiers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListeFichiersBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in field order and stop at the first miss; id still holds that miss when control
    // leaves the block.
    missingId: {
      id = R.id.icone;
      ImageView icone = ViewBindings.findChildViewById(rootView, id);
      if (icone == null) {
        break missingId;
      }

      id = R.id.import_encours;
      ProgressBar importEncours = ViewBindings.findChildViewById(rootView, id);
      if (importEncours == null) {
        break missingId;
      }

      id = R.id.infos_detail;
      ImageButton infosDetail = ViewBindings.findChildViewById(rootView, id);
      if (infosDetail == null) {
        break missingId;
      }

      // No lookup here: the root view itself is listeFichiers, and a root that is not a
      // LinearLayout fails this cast with ClassCastException.
      LinearLayout listeFichiers = (LinearLayout) rootView;

      id = R.id.supprimer;
      ImageButton supprimer = ViewBindings.findChildViewById(rootView, id);
      if (supprimer == null) {
        break missingId;
      }

      id = R.id.titre_fichier;
      TextView titreFichier = ViewBindings.findChildViewById(rootView, id);
      if (titreFichier == null) {
        break missingId;
      }

      return new ListeFichiersBinding((LinearLayout) rootView, icone, importEncours, infosDetail,
          listeFichiers, supprimer, titreFichier);
    }
    // Example: icone and import_encours are found but infos_detail is absent, so id is
    // R.id.infos_detail and the message names it; supprimer and titre_fichier are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
