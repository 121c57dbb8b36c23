/*
 * Binds the views of the layout_liste_reperes layout to typed public final fields, so callers
 * reach its buttons, list, progress bar and dock without their own lookups. An instance comes from
 * inflate, which builds the view tree and passes its root to bind, or from calling bind directly
 * on a tree that is already inflated. bind looks up each child by id and stops at the first one
 * that is absent. Only when every lookup succeeds does it run the private constructor, so every
 * field of a returned instance is non-null. The root must be a FrameLayout; it is both returned by
 * getRoot and stored as layoutListeReperesView.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.BoutonTelvarel;
import com.telvarel.R;
import com.telvarel.VariableLinearLayout;

public final class LayoutListeReperesBinding implements ViewBinding {
  /**
   * Same object as layoutListeReperesView; it is kept private and exposed only through getRoot, as
   * ViewBinding requires.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BoutonTelvarel afficherReperes;

  @NonNull
  public final BoutonTelvarel btSuite;

  @NonNull
  public final BoutonTelvarel cacherReperes;

  @NonNull
  public final BoutonTelvarel deplacerReperes;

  @NonNull
  public final BoutonTelvarel deselectReperes;

  /**
   * Typed as VariableLinearLayout, so the view under dock_reperes must be that class or a
   * subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final VariableLinearLayout dockReperes;

  @NonNull
  public final BoutonTelvarel inverserReperes;

  @NonNull
  public final ListView layoutListeReperes;

  /**
   * Holds the root view itself rather than a child found by id; bind fills it by casting the root.
   */
  @NonNull
  public final FrameLayout layoutListeReperesView;

  @NonNull
  public final BoutonTelvarel quiterReperes;

  @NonNull
  public final ProgressBar rechercheAvalanchesEncours;

  @NonNull
  public final BoutonTelvarel selectReperes;

  @NonNull
  public final BoutonTelvarel supprimerReperes;

  @NonNull
  public final BoutonTelvarel trierReperes;

  /**
   * Private, so instances come only from bind after all lookups have succeeded; it stores each
   * argument unchanged.
   */
  private LayoutListeReperesBinding(@NonNull FrameLayout rootView,
      @NonNull BoutonTelvarel afficherReperes, @NonNull BoutonTelvarel btSuite,
      @NonNull BoutonTelvarel cacherReperes, @NonNull BoutonTelvarel deplacerReperes,
      @NonNull BoutonTelvarel deselectReperes, @NonNull VariableLinearLayout dockReperes,
      @NonNull BoutonTelvarel inverserReperes, @NonNull ListView layoutListeReperes,
      @NonNull FrameLayout layoutListeReperesView, @NonNull BoutonTelvarel quiterReperes,
      @NonNull ProgressBar rechercheAvalanchesEncours, @NonNull BoutonTelvarel selectReperes,
      @NonNull BoutonTelvarel supprimerReperes, @NonNull BoutonTelvarel trierReperes) {
    this.rootView = rootView;
    this.afficherReperes = afficherReperes;
    this.btSuite = btSuite;
    this.cacherReperes = cacherReperes;
    this.deplacerReperes = deplacerReperes;
    this.deselectReperes = deselectReperes;
    this.dockReperes = dockReperes;
    this.inverserReperes = inverserReperes;
    this.layoutListeReperes = layoutListeReperes;
    this.layoutListeReperesView = layoutListeReperesView;
    this.quiterReperes = quiterReperes;
    this.rechercheAvalanchesEncours = rechercheAvalanchesEncours;
    this.selectReperes = selectReperes;
    this.supprimerReperes = supprimerReperes;
    this.trierReperes = trierReperes;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's layout_ attributes are not resolved against any container, and the
   * tree stays detached until the caller adds getRoot somewhere.
   */
  @NonNull
  public static LayoutListeReperesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutListeReperesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so parent only supplies layout params;
    // addView then attaches the root, which requires parent to be non-null whenever attachToParent
    // is true.
    View root = inflater.inflate(R.layout.layout_liste_reperes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListeReperesBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // Each break leaves this labeled block with id still holding the id that failed. For example,
    // if dock_reperes is absent, the lookups stop there, the message names dock_reperes, and the
    // later ids are never tried.
    missingId: {
      id = R.id.afficher_reperes;
      BoutonTelvarel afficherReperes = ViewBindings.findChildViewById(rootView, id);
      if (afficherReperes == null) {
        break missingId;
      }

      id = R.id.bt_suite;
      BoutonTelvarel btSuite = ViewBindings.findChildViewById(rootView, id);
      if (btSuite == null) {
        break missingId;
      }

      id = R.id.cacher_reperes;
      BoutonTelvarel cacherReperes = ViewBindings.findChildViewById(rootView, id);
      if (cacherReperes == null) {
        break missingId;
      }

      id = R.id.deplacer_reperes;
      BoutonTelvarel deplacerReperes = ViewBindings.findChildViewById(rootView, id);
      if (deplacerReperes == null) {
        break missingId;
      }

      id = R.id.deselect_reperes;
      BoutonTelvarel deselectReperes = ViewBindings.findChildViewById(rootView, id);
      if (deselectReperes == null) {
        break missingId;
      }

      id = R.id.dock_reperes;
      VariableLinearLayout dockReperes = ViewBindings.findChildViewById(rootView, id);
      if (dockReperes == null) {
        break missingId;
      }

      id = R.id.inverser_reperes;
      BoutonTelvarel inverserReperes = ViewBindings.findChildViewById(rootView, id);
      if (inverserReperes == null) {
        break missingId;
      }

      id = R.id.layout_liste_reperes;
      ListView layoutListeReperes = ViewBindings.findChildViewById(rootView, id);
      if (layoutListeReperes == null) {
        break missingId;
      }

      // The root is taken by cast rather than found among its children; a root that is not a
      // FrameLayout throws ClassCastException here, before the remaining lookups run.
      FrameLayout layoutListeReperesView = (FrameLayout) rootView;

      id = R.id.quiter_reperes;
      BoutonTelvarel quiterReperes = ViewBindings.findChildViewById(rootView, id);
      if (quiterReperes == null) {
        break missingId;
      }

      id = R.id.recherche_avalanches_encours;
      ProgressBar rechercheAvalanchesEncours = ViewBindings.findChildViewById(rootView, id);
      if (rechercheAvalanchesEncours == null) {
        break missingId;
      }

      id = R.id.select_reperes;
      BoutonTelvarel selectReperes = ViewBindings.findChildViewById(rootView, id);
      if (selectReperes == null) {
        break missingId;
      }

      id = R.id.supprimer_reperes;
      BoutonTelvarel supprimerReperes = ViewBindings.findChildViewById(rootView, id);
      if (supprimerReperes == null) {
        break missingId;
      }

      id = R.id.trier_reperes;
      BoutonTelvarel trierReperes = ViewBindings.findChildViewById(rootView, id);
      if (trierReperes == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups found a view.
      return new LayoutListeReperesBinding((FrameLayout) rootView, afficherReperes, btSuite,
          cacherReperes, deplacerReperes, deselectReperes, dockReperes, inverserReperes,
          layoutListeReperes, layoutListeReperesView, quiterReperes, rechercheAvalanchesEncours,
          selectReperes, supprimerReperes, trierReperes);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message, and
    // throws Resources.NotFoundException if the id cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
