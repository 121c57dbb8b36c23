/*
 * Gives typed access to the views of the liste_reperes layout, which is rooted at a LinearLayout.
 * Both inflate overloads inflate without attaching, add the root to the parent themselves when
 * asked, and pass the root to bind. bind fetches seven children by id in field order and aborts
 * with a NullPointerException naming the first one that is absent, so a binding is built only when
 * all of them are present. listeCategorie is the root itself rather than a child.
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

public final class ListeReperesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton bgoto;

  @NonNull
  public final ImageButton imageRepere;

  @NonNull
  public final ImageButton infosDetail;

  /**
   * Same object that getRoot returns. bind fills it by casting the root, not through an id lookup.
   */
  @NonNull
  public final LinearLayout listeCategorie;

  @NonNull
  public final ImageButton selectRepere;

  @NonNull
  public final TextView sousTitre;

  @NonNull
  public final TextView titre;

  @NonNull
  public final ImageButton visible;

  private ListeReperesBinding(@NonNull LinearLayout rootView, @NonNull ImageButton bgoto,
      @NonNull ImageButton imageRepere, @NonNull ImageButton infosDetail,
      @NonNull LinearLayout listeCategorie, @NonNull ImageButton selectRepere,
      @NonNull TextView sousTitre, @NonNull TextView titre, @NonNull ImageButton visible) {
    this.rootView = rootView;
    this.bgoto = bgoto;
    this.imageRepere = imageRepere;
    this.infosDetail = infosDetail;
    this.listeCategorie = listeCategorie;
    this.selectRepere = selectRepere;
    this.sousTitre = sousTitre;
    this.titre = titre;
    this.visible = visible;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListeReperesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListeReperesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed with attach false so that layout params come from it. The root is then
    // added explicitly, which means attachToParent true with a null parent throws in addView.
    View root = inflater.inflate(R.layout.liste_reperes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListeReperesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is overwritten before every lookup, so after a break it still identifies the view that
    // could not be found.
    missingId: {
      id = R.id.bgoto;
      // A view with this id but a type other than ImageButton throws ClassCastException at this
      // assignment, because the generic result is cast.
      ImageButton bgoto = ViewBindings.findChildViewById(rootView, id);
      if (bgoto == null) {
        break missingId;
      }

      id = R.id.image_repere;
      ImageButton imageRepere = ViewBindings.findChildViewById(rootView, id);
      if (imageRepere == null) {
        break missingId;
      }

      id = R.id.infos_detail;
      ImageButton infosDetail = ViewBindings.findChildViewById(rootView, id);
      if (infosDetail == null) {
        break missingId;
      }

      // This cast leaves id untouched, so if select_repere is missing next, the error still names
      // select_repere. A root that is not a LinearLayout throws ClassCastException here instead.
      LinearLayout listeCategorie = (LinearLayout) rootView;

      id = R.id.select_repere;
      ImageButton selectRepere = ViewBindings.findChildViewById(rootView, id);
      if (selectRepere == null) {
        break missingId;
      }

      id = R.id.sous_titre;
      TextView sousTitre = ViewBindings.findChildViewById(rootView, id);
      if (sousTitre == null) {
        break missingId;
      }

      id = R.id.titre;
      TextView titre = ViewBindings.findChildViewById(rootView, id);
      if (titre == null) {
        break missingId;
      }

      id = R.id.visible;
      ImageButton visible = ViewBindings.findChildViewById(rootView, id);
      if (visible == null) {
        break missingId;
      }

      return new ListeReperesBinding((LinearLayout) rootView, bgoto, imageRepere, infosDetail,
          listeCategorie, selectRepere, sousTitre, titre, visible);
    }
    // getResourceName turns the int into a full name such as "com.telvarel:id/titre" for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
