/*
 * Gives typed access to the views of the liste_groupe_reperes layout: a FrameLayout root
 * containing an appcompat Toolbar, a ListView, two LinearLayout containers, a message TextView,
 * two progress bars and seven DockButtons. Either inflate overload inflates that layout and hands
 * its root to bind, which performs fourteen lookups under the root in field order and returns an
 * instance only when every one succeeds. The root itself is also exposed as listeCategorieView, so
 * getRoot and that field return the same FrameLayout. Callers holding an already-inflated view can
 * call bind directly; any missing child ends in a NullPointerException naming it.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.DockButton;
import com.telvarel.R;

public final class ListeGroupeReperesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DockButton ajouterGroupe;

  @NonNull
  public final ProgressBar cloudRepereProgress;

  @NonNull
  public final DockButton cloudSelect;

  @NonNull
  public final LinearLayout dockGroupeRepere;

  @NonNull
  public final TextView dockInfosExportMessage2;

  @NonNull
  public final LinearLayout dockInfosExportReperes;

  @NonNull
  public final DockButton importerReperes;

  /**
   * The ListView found under the root, distinct from listeCategorieView, which is the root.
   */
  @NonNull
  public final ListView listeCategorie;

  /**
   * Same object as rootView; bind assigns both from one cast of the root.
   */
  @NonNull
  public final FrameLayout listeCategorieView;

  @NonNull
  public final Toolbar poiListToolbar;

  @NonNull
  public final DockButton quiterGroupesReperes;

  @NonNull
  public final DockButton rechargerReperes;

  @NonNull
  public final ProgressBar rechargerReperesProgress;

  @NonNull
  public final DockButton restaurerReperes;

  @NonNull
  public final DockButton sauvegarderReperes;

  private ListeGroupeReperesBinding(@NonNull FrameLayout rootView,
      @NonNull DockButton ajouterGroupe, @NonNull ProgressBar cloudRepereProgress,
      @NonNull DockButton cloudSelect, @NonNull LinearLayout dockGroupeRepere,
      @NonNull TextView dockInfosExportMessage2, @NonNull LinearLayout dockInfosExportReperes,
      @NonNull DockButton importerReperes, @NonNull ListView listeCategorie,
      @NonNull FrameLayout listeCategorieView, @NonNull Toolbar poiListToolbar,
      @NonNull DockButton quiterGroupesReperes, @NonNull DockButton rechargerReperes,
      @NonNull ProgressBar rechargerReperesProgress, @NonNull DockButton restaurerReperes,
      @NonNull DockButton sauvegarderReperes) {
    this.rootView = rootView;
    this.ajouterGroupe = ajouterGroupe;
    this.cloudRepereProgress = cloudRepereProgress;
    this.cloudSelect = cloudSelect;
    this.dockGroupeRepere = dockGroupeRepere;
    this.dockInfosExportMessage2 = dockInfosExportMessage2;
    this.dockInfosExportReperes = dockInfosExportReperes;
    this.importerReperes = importerReperes;
    this.listeCategorie = listeCategorie;
    this.listeCategorieView = listeCategorieView;
    this.poiListToolbar = poiListToolbar;
    this.quiterGroupesReperes = quiterGroupesReperes;
    this.rechargerReperes = rechargerReperes;
    this.rechargerReperesProgress = rechargerReperesProgress;
    this.restaurerReperes = restaurerReperes;
    this.sauvegarderReperes = sauvegarderReperes;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListeGroupeReperesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflated root is left detached; the caller adds getRoot to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListeGroupeReperesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build layout params for the root; attaching, when
    // asked, is done by the explicit addView below.
    View root = inflater.inflate(R.layout.liste_groupe_reperes, parent, false);
    // Here parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListeGroupeReperesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every step sets id before searching, so a break leaves id on the view that was not found and
    // skips all lookups after it.
    missingId: {
      id = R.id.ajouter_groupe;
      DockButton ajouterGroupe = ViewBindings.findChildViewById(rootView, id);
      if (ajouterGroupe == null) {
        break missingId;
      }

      id = R.id.cloud_repere_progress;
      ProgressBar cloudRepereProgress = ViewBindings.findChildViewById(rootView, id);
      if (cloudRepereProgress == null) {
        break missingId;
      }

      id = R.id.cloud_select;
      DockButton cloudSelect = ViewBindings.findChildViewById(rootView, id);
      if (cloudSelect == null) {
        break missingId;
      }

      id = R.id.dock_groupe_repere;
      LinearLayout dockGroupeRepere = ViewBindings.findChildViewById(rootView, id);
      if (dockGroupeRepere == null) {
        break missingId;
      }

      id = R.id.dock_infos_export_message2;
      TextView dockInfosExportMessage2 = ViewBindings.findChildViewById(rootView, id);
      if (dockInfosExportMessage2 == null) {
        break missingId;
      }

      id = R.id.dock_infos_export_reperes;
      LinearLayout dockInfosExportReperes = ViewBindings.findChildViewById(rootView, id);
      if (dockInfosExportReperes == null) {
        break missingId;
      }

      id = R.id.importer_reperes;
      DockButton importerReperes = ViewBindings.findChildViewById(rootView, id);
      if (importerReperes == null) {
        break missingId;
      }

      id = R.id.liste_categorie;
      ListView listeCategorie = ViewBindings.findChildViewById(rootView, id);
      if (listeCategorie == null) {
        break missingId;
      }

      // No search for this field: it is the root, cast to FrameLayout, and a root of another type
      // throws ClassCastException.
      FrameLayout listeCategorieView = (FrameLayout) rootView;

      id = R.id.poiListToolbar;
      // Targets the appcompat Toolbar; a view of a different class under this id fails the
      // implicit cast on assignment.
      Toolbar poiListToolbar = ViewBindings.findChildViewById(rootView, id);
      if (poiListToolbar == null) {
        break missingId;
      }

      id = R.id.quiter_groupes_reperes;
      DockButton quiterGroupesReperes = ViewBindings.findChildViewById(rootView, id);
      if (quiterGroupesReperes == null) {
        break missingId;
      }

      id = R.id.recharger_reperes;
      DockButton rechargerReperes = ViewBindings.findChildViewById(rootView, id);
      if (rechargerReperes == null) {
        break missingId;
      }

      id = R.id.recharger_reperes_progress;
      ProgressBar rechargerReperesProgress = ViewBindings.findChildViewById(rootView, id);
      if (rechargerReperesProgress == null) {
        break missingId;
      }

      id = R.id.restaurer_reperes;
      DockButton restaurerReperes = ViewBindings.findChildViewById(rootView, id);
      if (restaurerReperes == null) {
        break missingId;
      }

      id = R.id.sauvegarder_reperes;
      DockButton sauvegarderReperes = ViewBindings.findChildViewById(rootView, id);
      if (sauvegarderReperes == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null views, which keeps every public
      // field non-null.
      return new ListeGroupeReperesBinding((FrameLayout) rootView, ajouterGroupe,
          cloudRepereProgress, cloudSelect, dockGroupeRepere, dockInfosExportMessage2,
          dockInfosExportReperes, importerReperes, listeCategorie, listeCategorieView,
          poiListToolbar, quiterGroupesReperes, rechargerReperes, rechargerReperesProgress,
          restaurerReperes, sauvegarderReperes);
    }
    // Example: if only restaurer_reperes is absent, the twelve lookups before it succeed, id is
    // R.id.restaurer_reperes, sauvegarder_reperes is never searched, and the exception message
    // names restaurer_reperes.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix plus the full resource name, in package:type/entry form.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
