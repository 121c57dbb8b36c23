/*
 * Gives typed access to a search-criteria layout: a critere RadioGroup, four radio buttons named
 * commune, departement, emprise and insee, and a saisie EditText for input. The inflate overloads
 * inflate the layout and pass its root to bind. bind resolves all six views by id and returns a
 * binding only when each is present; otherwise it throws, naming the first missing id.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

/**
 * Instances exist only after a full successful bind, so all six public fields are non-null.
 */
public final class CritereRechercheIgnBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton commune;

  /**
   * As a RadioGroup, this reports which of its child buttons is checked through
   * getCheckedRadioButtonId.
   */
  @NonNull
  public final RadioGroup critere;

  @NonNull
  public final RadioButton departement;

  @NonNull
  public final RadioButton emprise;

  @NonNull
  public final RadioButton insee;

  @NonNull
  public final EditText saisie;

  /**
   * Private; bind is the only caller.
   */
  private CritereRechercheIgnBinding(@NonNull LinearLayout rootView, @NonNull RadioButton commune,
      @NonNull RadioGroup critere, @NonNull RadioButton departement, @NonNull RadioButton emprise,
      @NonNull RadioButton insee, @NonNull EditText saisie) {
    this.rootView = rootView;
    this.commune = commune;
    this.critere = critere;
    this.departement = departement;
    this.emprise = emprise;
    this.insee = insee;
    this.saisie = saisie;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CritereRechercheIgnBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes get no LayoutParams and the caller
    // attaches getRoot().
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CritereRechercheIgnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps root as the inflated view, because inflating with true would
    // return the parent. Attaching is done separately below.
    View root = inflater.inflate(R.layout.critere_recherche_ign, parent, false);
    // attachToParent true with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CritereRechercheIgnBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    // Checks run in field order, and the first failure wins. If both emprise and saisie are
    // missing, id stops at R.id.emprise, so only emprise is reported.
    missingId: {
      id = R.id.commune;
      RadioButton commune = ViewBindings.findChildViewById(rootView, id);
      if (commune == null) {
        break missingId;
      }

      id = R.id.critere;
      RadioGroup critere = ViewBindings.findChildViewById(rootView, id);
      if (critere == null) {
        break missingId;
      }

      id = R.id.departement;
      RadioButton departement = ViewBindings.findChildViewById(rootView, id);
      if (departement == null) {
        break missingId;
      }

      id = R.id.emprise;
      RadioButton emprise = ViewBindings.findChildViewById(rootView, id);
      if (emprise == null) {
        break missingId;
      }

      id = R.id.insee;
      RadioButton insee = ViewBindings.findChildViewById(rootView, id);
      if (insee == null) {
        break missingId;
      }

      id = R.id.saisie;
      EditText saisie = ViewBindings.findChildViewById(rootView, id);
      if (saisie == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or this cast throws ClassCastException.
      return new CritereRechercheIgnBinding((LinearLayout) rootView, commune, critere, departement,
          emprise, insee, saisie);
    }
    // getResourceName turns the kept id into its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
