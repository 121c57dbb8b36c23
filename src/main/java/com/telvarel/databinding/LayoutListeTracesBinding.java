/*
 * Binds the views of the layout_liste_traces layout, a list of traces with its action buttons,
 * progress bar and dock, to typed public final fields. inflate builds the tree and hands its root
 * to bind, or bind can be called directly on a tree that is already inflated. bind searches the
 * tree once per id in a fixed order and throws on the first id it cannot find. Only after all
 * seventeen lookups succeed does it call the private constructor, so no field of a returned
 * instance is null. The root has to be a FrameLayout; getRoot and layoutListeTracesView return
 * that same object.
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

public final class LayoutListeTracesBinding implements ViewBinding {
  /**
   * Same object as layoutListeTracesView; getRoot is the only way to reach it under this name.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BoutonTelvarel btSuite;

  @NonNull
  public final BoutonTelvarel cacherTraces;

  @NonNull
  public final BoutonTelvarel deplacerTraces;

  @NonNull
  public final BoutonTelvarel deselectTraces;

  /**
   * Declared as the project's VariableLinearLayout, so the view with id dock_traces must be of
   * that type, or bind fails with ClassCastException when assigning it.
   */
  @NonNull
  public final VariableLinearLayout dockTraces;

  @NonNull
  public final BoutonTelvarel dupliquerTraces;

  @NonNull
  public final BoutonTelvarel exporterTraces;

  @NonNull
  public final BoutonTelvarel filtrerTraces;

  /**
   * Bound from inverser_select_traces, a different id from inverser_traces below, so the two
   * fields refer to separate views.
   */
  @NonNull
  public final BoutonTelvarel inverserSelectTraces;

  @NonNull
  public final BoutonTelvarel inverserTraces;

  @NonNull
  public final BoutonTelvarel joindreTraces;

  @NonNull
  public final ListView layoutListeTraces;

  /**
   * Not looked up by id: bind sets it by casting the root view it was given.
   */
  @NonNull
  public final FrameLayout layoutListeTracesView;

  @NonNull
  public final BoutonTelvarel quiterTraces;

  @NonNull
  public final ProgressBar rechercheEncours;

  @NonNull
  public final BoutonTelvarel selectTraces;

  @NonNull
  public final BoutonTelvarel supprimerTraces;

  @NonNull
  public final BoutonTelvarel trierTraces;

  /**
   * Only bind calls this constructor, and only after every view has been found; each argument is
   * stored as it is.
   */
  private LayoutListeTracesBinding(@NonNull FrameLayout rootView, @NonNull BoutonTelvarel btSuite,
      @NonNull BoutonTelvarel cacherTraces, @NonNull BoutonTelvarel deplacerTraces,
      @NonNull BoutonTelvarel deselectTraces, @NonNull VariableLinearLayout dockTraces,
      @NonNull BoutonTelvarel dupliquerTraces, @NonNull BoutonTelvarel exporterTraces,
      @NonNull BoutonTelvarel filtrerTraces, @NonNull BoutonTelvarel inverserSelectTraces,
      @NonNull BoutonTelvarel inverserTraces, @NonNull BoutonTelvarel joindreTraces,
      @NonNull ListView layoutListeTraces, @NonNull FrameLayout layoutListeTracesView,
      @NonNull BoutonTelvarel quiterTraces, @NonNull ProgressBar rechercheEncours,
      @NonNull BoutonTelvarel selectTraces, @NonNull BoutonTelvarel supprimerTraces,
      @NonNull BoutonTelvarel trierTraces) {
    this.rootView = rootView;
    this.btSuite = btSuite;
    this.cacherTraces = cacherTraces;
    this.deplacerTraces = deplacerTraces;
    this.deselectTraces = deselectTraces;
    this.dockTraces = dockTraces;
    this.dupliquerTraces = dupliquerTraces;
    this.exporterTraces = exporterTraces;
    this.filtrerTraces = filtrerTraces;
    this.inverserSelectTraces = inverserSelectTraces;
    this.inverserTraces = inverserTraces;
    this.joindreTraces = joindreTraces;
    this.layoutListeTraces = layoutListeTraces;
    this.layoutListeTracesView = layoutListeTracesView;
    this.quiterTraces = quiterTraces;
    this.rechercheEncours = rechercheEncours;
    this.selectTraces = selectTraces;
    this.supprimerTraces = supprimerTraces;
    this.trierTraces = trierTraces;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Leaves the inflated tree detached and without a parent for resolving its root layout params;
   * the caller must add getRoot to a container.
   */
  @NonNull
  public static LayoutListeTracesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutListeTracesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so that parent serves only for layout params. Attaching
    // happens separately through addView, which needs a non-null parent whenever attachToParent is
    // true.
    View root = inflater.inflate(R.layout.layout_liste_traces, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutListeTracesBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block while id still holds the id that was being
    // searched. For example, if joindre_traces is missing, the ten lookups before it succeed, the
    // block exits there, and the exception names joindre_traces; the six ids after it are never
    // searched.
    missingId: {
      id = R.id.bt_suite;
      BoutonTelvarel btSuite = ViewBindings.findChildViewById(rootView, id);
      if (btSuite == null) {
        break missingId;
      }

      id = R.id.cacher_traces;
      BoutonTelvarel cacherTraces = ViewBindings.findChildViewById(rootView, id);
      if (cacherTraces == null) {
        break missingId;
      }

      id = R.id.deplacer_traces;
      BoutonTelvarel deplacerTraces = ViewBindings.findChildViewById(rootView, id);
      if (deplacerTraces == null) {
        break missingId;
      }

      id = R.id.deselect_traces;
      BoutonTelvarel deselectTraces = ViewBindings.findChildViewById(rootView, id);
      if (deselectTraces == null) {
        break missingId;
      }

      id = R.id.dock_traces;
      VariableLinearLayout dockTraces = ViewBindings.findChildViewById(rootView, id);
      if (dockTraces == null) {
        break missingId;
      }

      id = R.id.dupliquer_traces;
      BoutonTelvarel dupliquerTraces = ViewBindings.findChildViewById(rootView, id);
      if (dupliquerTraces == null) {
        break missingId;
      }

      id = R.id.exporter_traces;
      BoutonTelvarel exporterTraces = ViewBindings.findChildViewById(rootView, id);
      if (exporterTraces == null) {
        break missingId;
      }

      id = R.id.filtrer_traces;
      BoutonTelvarel filtrerTraces = ViewBindings.findChildViewById(rootView, id);
      if (filtrerTraces == null) {
        break missingId;
      }

      // Looked up before inverser_traces; the order only decides which missing id is reported
      // first when both are absent.
      id = R.id.inverser_select_traces;
      BoutonTelvarel inverserSelectTraces = ViewBindings.findChildViewById(rootView, id);
      if (inverserSelectTraces == null) {
        break missingId;
      }

      id = R.id.inverser_traces;
      BoutonTelvarel inverserTraces = ViewBindings.findChildViewById(rootView, id);
      if (inverserTraces == null) {
        break missingId;
      }

      id = R.id.joindre_traces;
      BoutonTelvarel joindreTraces = ViewBindings.findChildViewById(rootView, id);
      if (joindreTraces == null) {
        break missingId;
      }

      id = R.id.layout_liste_traces;
      ListView layoutListeTraces = ViewBindings.findChildViewById(rootView, id);
      if (layoutListeTraces == null) {
        break missingId;
      }

      // Casting the root instead of searching for it; a root of another class throws
      // ClassCastException here, ahead of the lookups that follow.
      FrameLayout layoutListeTracesView = (FrameLayout) rootView;

      id = R.id.quiter_traces;
      BoutonTelvarel quiterTraces = ViewBindings.findChildViewById(rootView, id);
      if (quiterTraces == null) {
        break missingId;
      }

      id = R.id.recherche_encours;
      ProgressBar rechercheEncours = ViewBindings.findChildViewById(rootView, id);
      if (rechercheEncours == null) {
        break missingId;
      }

      id = R.id.select_traces;
      BoutonTelvarel selectTraces = ViewBindings.findChildViewById(rootView, id);
      if (selectTraces == null) {
        break missingId;
      }

      id = R.id.supprimer_traces;
      BoutonTelvarel supprimerTraces = ViewBindings.findChildViewById(rootView, id);
      if (supprimerTraces == null) {
        break missingId;
      }

      id = R.id.trier_traces;
      BoutonTelvarel trierTraces = ViewBindings.findChildViewById(rootView, id);
      if (trierTraces == null) {
        break missingId;
      }

      // Only reached after all seventeen lookups have returned a view.
      return new LayoutListeTracesBinding((FrameLayout) rootView, btSuite, cacherTraces,
          deplacerTraces, deselectTraces, dockTraces, dupliquerTraces, exporterTraces,
          filtrerTraces, inverserSelectTraces, inverserTraces, joindreTraces, layoutListeTraces,
          layoutListeTracesView, quiterTraces, rechercheEncours, selectTraces, supprimerTraces,
          trierTraces);
    }
    // Converts the numeric id into its package:type/entry resource name for the message; an id the
    // resources cannot resolve makes getResourceName throw Resources.NotFoundException instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
