/*
 * Gives typed access to the fifteen views of the emprise_detail layout, whose ScrollView root is
 * also exposed as empriseDetail. inflate creates the view tree and optionally attaches it to a
 * parent, then calls bind. bind walks the required children in a fixed order and stops at the
 * first one that is absent, throwing a NullPointerException with that view's resource name. A
 * binding is returned only when all fourteen lookups succeed and the root is a ScrollView, so
 * callers can use every field without null checks.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.ClearableEditText;
import com.telvarel.R;

public final class EmpriseDetailBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  /**
   * The three TextViews doc_purger, doc_recharger and doc_supprimer are required like any button;
   * a layout lacking one of them cannot be bound at all.
   */
  @NonNull
  public final TextView docPurger;

  @NonNull
  public final TextView docRecharger;

  @NonNull
  public final TextView docSupprimer;

  @NonNull
  public final Button empriseBAfficher;

  @NonNull
  public final Button empriseBPurger;

  @NonNull
  public final Button empriseBRecharger;

  @NonNull
  public final Button empriseBSupprimer;

  @NonNull
  public final TextView empriseDate;

  /**
   * Set from a cast of the root, not from a lookup, so it can never name a missing view in the
   * exception.
   */
  @NonNull
  public final ScrollView empriseDetail;

  @NonNull
  public final ExpandableListView empriseEchelles;

  @NonNull
  public final Button empriseEditer;

  @NonNull
  public final TextView empriseNb;

  @NonNull
  public final TextView empriseNom;

  @NonNull
  public final ClearableEditText empriseNomEditor;

  @NonNull
  public final TextView empriseTerr;

  private EmpriseDetailBinding(@NonNull ScrollView rootView, @NonNull TextView docPurger,
      @NonNull TextView docRecharger, @NonNull TextView docSupprimer,
      @NonNull Button empriseBAfficher, @NonNull Button empriseBPurger,
      @NonNull Button empriseBRecharger, @NonNull Button empriseBSupprimer,
      @NonNull TextView empriseDate, @NonNull ScrollView empriseDetail,
      @NonNull ExpandableListView empriseEchelles, @NonNull Button empriseEditer,
      @NonNull TextView empriseNb, @NonNull TextView empriseNom,
      @NonNull ClearableEditText empriseNomEditor, @NonNull TextView empriseTerr) {
    this.rootView = rootView;
    this.docPurger = docPurger;
    this.docRecharger = docRecharger;
    this.docSupprimer = docSupprimer;
    this.empriseBAfficher = empriseBAfficher;
    this.empriseBPurger = empriseBPurger;
    this.empriseBRecharger = empriseBRecharger;
    this.empriseBSupprimer = empriseBSupprimer;
    this.empriseDate = empriseDate;
    this.empriseDetail = empriseDetail;
    this.empriseEchelles = empriseEchelles;
    this.empriseEditer = empriseEditer;
    this.empriseNb = empriseNb;
    this.empriseNom = empriseNom;
    this.empriseNomEditor = empriseNomEditor;
    this.empriseTerr = empriseTerr;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static EmpriseDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EmpriseDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's root, which bind needs as its starting
    // point; attaching is done separately below.
    View root = inflater.inflate(R.layout.emprise_detail, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true fails at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EmpriseDetailBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // The whole lookup sequence sits in this labelled block so that every failure shares the
    // single throw after it.
    missingId: {
      // The lookups follow the declaration order of the fields, and that order decides which id is
      // reported when several views are missing.
      id = R.id.doc_purger;
      TextView docPurger = ViewBindings.findChildViewById(rootView, id);
      if (docPurger == null) {
        break missingId;
      }

      id = R.id.doc_recharger;
      TextView docRecharger = ViewBindings.findChildViewById(rootView, id);
      if (docRecharger == null) {
        break missingId;
      }

      id = R.id.doc_supprimer;
      TextView docSupprimer = ViewBindings.findChildViewById(rootView, id);
      if (docSupprimer == null) {
        break missingId;
      }

      id = R.id.emprise_b_afficher;
      Button empriseBAfficher = ViewBindings.findChildViewById(rootView, id);
      if (empriseBAfficher == null) {
        break missingId;
      }

      id = R.id.emprise_b_purger;
      Button empriseBPurger = ViewBindings.findChildViewById(rootView, id);
      if (empriseBPurger == null) {
        break missingId;
      }

      id = R.id.emprise_b_recharger;
      Button empriseBRecharger = ViewBindings.findChildViewById(rootView, id);
      if (empriseBRecharger == null) {
        break missingId;
      }

      id = R.id.emprise_b_supprimer;
      Button empriseBSupprimer = ViewBindings.findChildViewById(rootView, id);
      if (empriseBSupprimer == null) {
        break missingId;
      }

      id = R.id.emprise_date;
      TextView empriseDate = ViewBindings.findChildViewById(rootView, id);
      if (empriseDate == null) {
        break missingId;
      }

      // The cast sits between lookups, so a missing doc_purger or emprise_date is reported first,
      // while a root that is not a ScrollView throws ClassCastException before emprise_echelles is
      // checked.
      ScrollView empriseDetail = (ScrollView) rootView;

      id = R.id.emprise_echelles;
      ExpandableListView empriseEchelles = ViewBindings.findChildViewById(rootView, id);
      if (empriseEchelles == null) {
        break missingId;
      }

      id = R.id.emprise_editer;
      Button empriseEditer = ViewBindings.findChildViewById(rootView, id);
      if (empriseEditer == null) {
        break missingId;
      }

      id = R.id.emprise_nb;
      TextView empriseNb = ViewBindings.findChildViewById(rootView, id);
      if (empriseNb == null) {
        break missingId;
      }

      id = R.id.emprise_nom;
      TextView empriseNom = ViewBindings.findChildViewById(rootView, id);
      if (empriseNom == null) {
        break missingId;
      }

      // The editor and the plain name TextView use separate ids, so both must be present in the
      // layout.
      id = R.id.emprise_nom_editor;
      ClearableEditText empriseNomEditor = ViewBindings.findChildViewById(rootView, id);
      if (empriseNomEditor == null) {
        break missingId;
      }

      id = R.id.emprise_terr;
      TextView empriseTerr = ViewBindings.findChildViewById(rootView, id);
      if (empriseTerr == null) {
        break missingId;
      }

      // Reaching this line means all fourteen lookups returned views; the same root object goes in
      // as both the root and empriseDetail.
      return new EmpriseDetailBinding((ScrollView) rootView, docPurger, docRecharger, docSupprimer,
          empriseBAfficher, empriseBPurger, empriseBRecharger, empriseBSupprimer, empriseDate,
          empriseDetail, empriseEchelles, empriseEditer, empriseNb, empriseNom, empriseNomEditor,
          empriseTerr);
    }
    // For example, if every view up to emprise_nom exists but emprise_nom_editor does not, id
    // equals R.id.emprise_nom_editor here, and the message ends with that resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
