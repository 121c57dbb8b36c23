/*
 * Gives typed access to the views of the liste_groupe_reperes_detail layout: a root LinearLayout
 * holding a label, a count, an image, a progress bar, an edit Button and three ImageButtons. Both
 * inflate overloads feed the inflated root to bind, which finds eight children by id in field
 * order and returns an instance only if all are present; the root itself becomes listeCategorie.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public final class ListeGroupeReperesDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView count;

  @NonNull
  public final ImageButton groupeDelete;

  @NonNull
  public final ImageButton groupeDetail;

  @NonNull
  public final Button groupeEdit;

  @NonNull
  public final ImageButton groupeExportRepere;

  @NonNull
  public final ProgressBar groupeRepereProgress;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView label;

  /**
   * Same object as rootView: bind casts the root once for both.
   */
  @NonNull
  public final LinearLayout listeCategorie;

  private ListeGroupeReperesDetailBinding(@NonNull LinearLayout rootView, @NonNull TextView count,
      @NonNull ImageButton groupeDelete, @NonNull ImageButton groupeDetail,
      @NonNull Button groupeEdit, @NonNull ImageButton groupeExportRepere,
      @NonNull ProgressBar groupeRepereProgress, @NonNull ImageView image, @NonNull TextView label,
      @NonNull LinearLayout listeCategorie) {
    this.rootView = rootView;
    this.count = count;
    this.groupeDelete = groupeDelete;
    this.groupeDetail = groupeDetail;
    this.groupeEdit = groupeEdit;
    this.groupeExportRepere = groupeExportRepere;
    this.groupeRepereProgress = groupeRepereProgress;
    this.image = image;
    this.label = label;
    this.listeCategorie = listeCategorie;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListeGroupeReperesDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root receives no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListeGroupeReperesDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.liste_groupe_reperes_detail, parent, false);
    // A true attachToParent with a null parent fails at this addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListeGroupeReperesDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block is left by break on the first null lookup; id then still holds the id
    // that failed.
    missingId: {
      id = R.id.count;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.groupe_delete;
      ImageButton groupeDelete = ViewBindings.findChildViewById(rootView, id);
      if (groupeDelete == null) {
        break missingId;
      }

      id = R.id.groupe_detail;
      ImageButton groupeDetail = ViewBindings.findChildViewById(rootView, id);
      if (groupeDetail == null) {
        break missingId;
      }

      id = R.id.groupe_edit;
      // A plain Button, unlike the three ImageButtons; the view under groupe_edit must be a Button
      // or a subclass, or this assignment throws ClassCastException.
      Button groupeEdit = ViewBindings.findChildViewById(rootView, id);
      if (groupeEdit == null) {
        break missingId;
      }

      id = R.id.groupe_export_repere;
      ImageButton groupeExportRepere = ViewBindings.findChildViewById(rootView, id);
      if (groupeExportRepere == null) {
        break missingId;
      }

      id = R.id.groupe_repere_progress;
      ProgressBar groupeRepereProgress = ViewBindings.findChildViewById(rootView, id);
      if (groupeRepereProgress == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      // Placed after label in field order; it is the root cast to LinearLayout, so it cannot be
      // missing, only the wrong type.
      LinearLayout listeCategorie = (LinearLayout) rootView;

      // Every argument here is non-null, having passed its check above.
      return new ListeGroupeReperesDetailBinding((LinearLayout) rootView, count, groupeDelete,
          groupeDetail, groupeEdit, groupeExportRepere, groupeRepereProgress, image, label,
          listeCategorie);
    }
    // Example: with count present and groupe_delete missing, control breaks at the second lookup,
    // id is R.id.groupe_delete, and the exception message names that resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
