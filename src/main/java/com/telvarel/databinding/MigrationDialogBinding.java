/*
 * Binds the migration_dialog layout, whose root is a ScrollView, to nine public views: three
 * buttons, a check box, a progress bar, three text views and the root itself. inflate creates the
 * view tree and hands its root to bind. bind looks up the eight children by id in a fixed order
 * and builds the binding only if all are found. produitsProposes is not searched for; it is the
 * root cast to ScrollView, the same object getRoot returns. Any missing child makes bind throw a
 * NullPointerException that names it, so a returned binding always has every field set.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class MigrationDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final TextView crMigration;

  @NonNull
  public final Button donnerPermissions;

  @NonNull
  public final Button donnerPermissionsData;

  @NonNull
  public final Button finMigration;

  @NonNull
  public final CheckBox gererSuppressionCache;

  @NonNull
  public final TextView logMigration;

  @NonNull
  public final ScrollView produitsProposes;

  @NonNull
  public final ProgressBar progressMigration;

  @NonNull
  public final TextView texteMigration;

  /**
   * The constructor is private and bind is its only caller; bind passes the root twice, as
   * rootView and as produitsProposes.
   */
  private MigrationDialogBinding(@NonNull ScrollView rootView, @NonNull TextView crMigration,
      @NonNull Button donnerPermissions, @NonNull Button donnerPermissionsData,
      @NonNull Button finMigration, @NonNull CheckBox gererSuppressionCache,
      @NonNull TextView logMigration, @NonNull ScrollView produitsProposes,
      @NonNull ProgressBar progressMigration, @NonNull TextView texteMigration) {
    this.rootView = rootView;
    this.crMigration = crMigration;
    this.donnerPermissions = donnerPermissions;
    this.donnerPermissionsData = donnerPermissionsData;
    this.finMigration = finMigration;
    this.gererSuppressionCache = gererSuppressionCache;
    this.logMigration = logMigration;
    this.produitsProposes = produitsProposes;
    this.progressMigration = progressMigration;
    this.texteMigration = texteMigration;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static MigrationDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MigrationDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the returned view is the layout root. The parent, if any, only
    // shapes the layout params.
    View root = inflater.inflate(R.layout.migration_dialog, parent, false);
    if (attachToParent) {
      // Attaching is done here instead of by the inflater. If attachToParent is true and parent is
      // null, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MigrationDialogBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.cr_migration;
      TextView crMigration = ViewBindings.findChildViewById(rootView, id);
      if (crMigration == null) {
        break missingId;
      }

      id = R.id.donner_permissions;
      Button donnerPermissions = ViewBindings.findChildViewById(rootView, id);
      if (donnerPermissions == null) {
        break missingId;
      }

      id = R.id.donner_permissions_data;
      Button donnerPermissionsData = ViewBindings.findChildViewById(rootView, id);
      if (donnerPermissionsData == null) {
        break missingId;
      }

      id = R.id.fin_migration;
      Button finMigration = ViewBindings.findChildViewById(rootView, id);
      if (finMigration == null) {
        break missingId;
      }

      id = R.id.gerer_suppression_cache;
      CheckBox gererSuppressionCache = ViewBindings.findChildViewById(rootView, id);
      if (gererSuppressionCache == null) {
        break missingId;
      }

      id = R.id.log_migration;
      TextView logMigration = ViewBindings.findChildViewById(rootView, id);
      if (logMigration == null) {
        break missingId;
      }

      // The cast comes after six lookups and before two. A root that is not a ScrollView throws
      // ClassCastException once the first six children are found, before progress_migration and
      // texte_migration are checked.
      ScrollView produitsProposes = (ScrollView) rootView;

      id = R.id.progress_migration;
      ProgressBar progressMigration = ViewBindings.findChildViewById(rootView, id);
      if (progressMigration == null) {
        break missingId;
      }

      id = R.id.texte_migration;
      TextView texteMigration = ViewBindings.findChildViewById(rootView, id);
      if (texteMigration == null) {
        break missingId;
      }

      return new MigrationDialogBinding((ScrollView) rootView, crMigration, donnerPermissions,
          donnerPermissionsData, finMigration, gererSuppressionCache, logMigration,
          produitsProposes, progressMigration, texteMigration);
    }
    // If cr_migration and fin_migration are both missing, id still holds cr_migration, so only
    // that name reaches the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
