package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.ClearableEditText;
import com.telvarel.R;

public final class DialogEditGroupeNameBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ClearableEditText groupeNameEditor;

  @NonNull
  public final CheckBox inCloud;

  @NonNull
  public final Button repereCouleur;

  private DialogEditGroupeNameBinding(@NonNull LinearLayout rootView,
      @NonNull ClearableEditText groupeNameEditor, @NonNull CheckBox inCloud,
      @NonNull Button repereCouleur) {
    this.rootView = rootView;
    this.groupeNameEditor = groupeNameEditor;
    this.inCloud = inCloud;
    this.repereCouleur = repereCouleur;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditGroupeNameBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for the three-argument inflate with a null parent and no attach.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogEditGroupeNameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_edit_groupe_name, parent, false);
    // The inflater never attaches, so this addView is the only attach; a true flag with a null
    // parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogEditGroupeNameBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.groupe_name_editor;
      ClearableEditText groupeNameEditor = ViewBindings.findChildViewById(rootView, id);
      if (groupeNameEditor == null) {
        break missingId;
      }

      id = R.id.in_cloud;
      CheckBox inCloud = ViewBindings.findChildViewById(rootView, id);
      if (inCloud == null) {
        break missingId;
      }

      id = R.id.repere_couleur;
      Button repereCouleur = ViewBindings.findChildViewById(rootView, id);
      if (repereCouleur == null) {
        break missingId;
      }

      // If the root is not a LinearLayout, this fails with ClassCastException, and only after all
      // three lookups pass.
      return new DialogEditGroupeNameBinding((LinearLayout) rootView, groupeNameEditor, inCloud,
          repereCouleur);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
