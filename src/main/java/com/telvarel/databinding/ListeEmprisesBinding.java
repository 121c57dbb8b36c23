/*
 * Gives typed access to the views of the liste_emprises layout: a root LinearLayout holding the
 * detail and name TextViews. Both inflate overloads build the view tree and pass it to bind, which
 * looks up each required child and either returns a filled instance or throws.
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

public final class ListeEmprisesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView detailEmprise;

  @NonNull
  public final LinearLayout listeEmprise;

  @NonNull
  public final TextView nomEmprise;

  private ListeEmprisesBinding(@NonNull LinearLayout rootView, @NonNull TextView detailEmprise,
      @NonNull LinearLayout listeEmprise, @NonNull TextView nomEmprise) {
    this.rootView = rootView;
    this.detailEmprise = detailEmprise;
    this.listeEmprise = listeEmprise;
    this.nomEmprise = nomEmprise;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListeEmprisesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListeEmprisesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.liste_emprises, parent, false);
    // When attachToParent is true, parent must not be null; inflating unattached first still lets
    // parent supply layout params for the root.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListeEmprisesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id keeps the last id tried, so breaking out of this block names exactly the view that was
    // not found.
    missingId: {
      id = R.id.detail_emprise;
      TextView detailEmprise = ViewBindings.findChildViewById(rootView, id);
      if (detailEmprise == null) {
        break missingId;
      }

      // The root is itself listeEmprise, so it is cast, not searched.
      LinearLayout listeEmprise = (LinearLayout) rootView;

      id = R.id.nom_emprise;
      TextView nomEmprise = ViewBindings.findChildViewById(rootView, id);
      if (nomEmprise == null) {
        break missingId;
      }

      return new ListeEmprisesBinding((LinearLayout) rootView, detailEmprise, listeEmprise,
          nomEmprise);
    }
    // For example, with nom_emprise absent, id is R.id.nom_emprise here and its resource name ends
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
