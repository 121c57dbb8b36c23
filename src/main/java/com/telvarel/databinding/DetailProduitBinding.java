package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class DetailProduitBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Not found by a child lookup: bind assigns the root itself here, so this is always the same
   * object that getRoot() returns.
   */
  @NonNull
  public final LinearLayout detailProduit;

  @NonNull
  public final Button produitAcheter;

  @NonNull
  public final AppCompatImageView produitAcquis;

  @NonNull
  public final TextView produitDescription;

  @NonNull
  public final ProgressBar produitEncours;

  @NonNull
  public final TextView produitNom;

  @NonNull
  public final TextView subscriptionConditions;

  private DetailProduitBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout detailProduit, @NonNull Button produitAcheter,
      @NonNull AppCompatImageView produitAcquis, @NonNull TextView produitDescription,
      @NonNull ProgressBar produitEncours, @NonNull TextView produitNom,
      @NonNull TextView subscriptionConditions) {
    this.rootView = rootView;
    this.detailProduit = detailProduit;
    this.produitAcheter = produitAcheter;
    this.produitAcquis = produitAcquis;
    this.produitDescription = produitDescription;
    this.produitEncours = produitEncours;
    this.produitNom = produitNom;
    this.subscriptionConditions = subscriptionConditions;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Equivalent to inflate(inflater, null, false): there is no parent for layout parameters and
   * nothing is attached.
   */
  @NonNull
  public static DetailProduitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailProduitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.detail_produit, parent, false);
    // A true flag requires a non-null parent; addView then appends the root as the parent's last
    // child.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailProduitBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    missingId: {
      // The cast happens before any id is checked, so a root that is not a LinearLayout throws
      // ClassCastException ahead of any missing-view error.
      LinearLayout detailProduit = (LinearLayout) rootView;

      // Lookups run in field declaration order after detailProduit; if produit_nom and
      // subscriptionConditions are both absent, the message names produit_nom.
      id = R.id.produit_acheter;
      Button produitAcheter = ViewBindings.findChildViewById(rootView, id);
      if (produitAcheter == null) {
        break missingId;
      }

      id = R.id.produit_acquis;
      AppCompatImageView produitAcquis = ViewBindings.findChildViewById(rootView, id);
      if (produitAcquis == null) {
        break missingId;
      }

      id = R.id.produit_description;
      TextView produitDescription = ViewBindings.findChildViewById(rootView, id);
      if (produitDescription == null) {
        break missingId;
      }

      id = R.id.produit_encours;
      ProgressBar produitEncours = ViewBindings.findChildViewById(rootView, id);
      if (produitEncours == null) {
        break missingId;
      }

      id = R.id.produit_nom;
      TextView produitNom = ViewBindings.findChildViewById(rootView, id);
      if (produitNom == null) {
        break missingId;
      }

      id = R.id.subscriptionConditions;
      TextView subscriptionConditions = ViewBindings.findChildViewById(rootView, id);
      if (subscriptionConditions == null) {
        break missingId;
      }

      return new DetailProduitBinding((LinearLayout) rootView, detailProduit, produitAcheter,
          produitAcquis, produitDescription, produitEncours, produitNom, subscriptionConditions);
    }
    // id holds the last value assigned before the break, which is exactly the id whose lookup
    // returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
