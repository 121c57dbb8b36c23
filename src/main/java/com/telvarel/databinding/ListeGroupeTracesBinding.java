/*
 * Gives typed access to the views of the liste_groupe_traces layout: a FrameLayout root with an
 * appcompat Toolbar, a ListView, two LinearLayout containers, a message TextView, two progress
 * bars and seven DockButtons. Either inflate overload inflates that layout and hands its root to
 * bind, which runs fourteen lookups in field order and builds the instance only if none returns
 * null. The root itself is also stored as listeCategorieTraceView, so that field and getRoot give
 * the same FrameLayout. A missing child stops bind with a NullPointerException whose message names
 * the missing id.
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

public final class ListeGroupeTracesBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final DockButton ajouterGroupeTrace;

  @NonNull
  public final DockButton cloudSelectTrace;

  @NonNull
  public final ProgressBar cloudTraceProgress;

  @NonNull
  public final LinearLayout dockGroupeTrace;

  @NonNull
  public final LinearLayout dockInfosExport;

  @NonNull
  public final TextView dockInfosExportMessage;

  @NonNull
  public final DockButton importerTraces;

  /**
   * Same object as rootView; bind assigns both from one cast of the root.
   */
  @NonNull
  public final FrameLayout listeCategorieTraceView;

  /**
   * The ListView found under the root, distinct from listeCategorieTraceView, which is the root.
   */
  @NonNull
  public final ListView listeCategorieTraces;

  @NonNull
  public final DockButton quiterGroupesTraces;

  @NonNull
  public final DockButton rechargerTraces;

  @NonNull
  public final ProgressBar rechargerTracesProgress;

  @NonNull
  public final DockButton restaurerTraces;

  @NonNull
  public final DockButton sauvegarderTraces;

  @NonNull
  public final Toolbar trackGroupListToolbar;

  private ListeGroupeTracesBinding(@NonNull FrameLayout rootView,
      @NonNull DockButton ajouterGroupeTrace, @NonNull DockButton cloudSelectTrace,
      @NonNull ProgressBar cloudTraceProgress, @NonNull LinearLayout dockGroupeTrace,
      @NonNull LinearLayout dockInfosExport, @NonNull TextView dockInfosExportMessage,
      @NonNull DockButton importerTraces, @NonNull FrameLayout listeCategorieTraceView,
      @NonNull ListView listeCategorieTraces, @NonNull DockButton quiterGroupesTraces,
      @NonNull DockButton rechargerTraces, @NonNull ProgressBar rechargerTracesProgress,
      @NonNull DockButton restaurerTraces, @NonNull DockButton sauvegarderTraces,
      @NonNull Toolbar trackGroupListToolbar) {
    this.rootView = rootView;
    this.ajouterGroupeTrace = ajouterGroupeTrace;
    this.cloudSelectTrace = cloudSelectTrace;
    this.cloudTraceProgress = cloudTraceProgress;
    this.dockGroupeTrace = dockGroupeTrace;
    this.dockInfosExport = dockInfosExport;
    this.dockInfosExportMessage = dockInfosExportMessage;
    this.importerTraces = importerTraces;
    this.listeCategorieTraceView = listeCategorieTraceView;
    this.listeCategorieTraces = listeCategorieTraces;
    this.quiterGroupesTraces = quiterGroupesTraces;
    this.rechargerTraces = rechargerTraces;
    this.rechargerTracesProgress = rechargerTracesProgress;
    this.restaurerTraces = restaurerTraces;
    this.sauvegarderTraces = sauvegarderTraces;
    this.trackGroupListToolbar = trackGroupListToolbar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListeGroupeTracesBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflated root is left detached; the caller adds getRoot to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListeGroupeTracesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only so the inflater can build layout params for the root; attaching, when
    // asked, is done by the explicit addView below.
    View root = inflater.inflate(R.layout.liste_groupe_traces, parent, false);
    // Here parent must be non-null, or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListeGroupeTracesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every step sets id before searching, so a break leaves id on the view that was not found and
    // skips all lookups after it.
    missingId: {
      id = R.id.ajouter_groupe_trace;
      DockButton ajouterGroupeTrace = ViewBindings.findChildViewById(rootView, id);
      if (ajouterGroupeTrace == null) {
        break missingId;
      }

      id = R.id.cloud_select_trace;
      DockButton cloudSelectTrace = ViewBindings.findChildViewById(rootView, id);
      if (cloudSelectTrace == null) {
        break missingId;
      }

      id = R.id.cloud_trace_progress;
      ProgressBar cloudTraceProgress = ViewBindings.findChildViewById(rootView, id);
      if (cloudTraceProgress == null) {
        break missingId;
      }

      id = R.id.dock_groupe_trace;
      LinearLayout dockGroupeTrace = ViewBindings.findChildViewById(rootView, id);
      if (dockGroupeTrace == null) {
        break missingId;
      }

      id = R.id.dock_infos_export;
      LinearLayout dockInfosExport = ViewBindings.findChildViewById(rootView, id);
      if (dockInfosExport == null) {
        break missingId;
      }

      id = R.id.dock_infos_export_message;
      TextView dockInfosExportMessage = ViewBindings.findChildViewById(rootView, id);
      if (dockInfosExportMessage == null) {
        break missingId;
      }

      id = R.id.importer_traces;
      DockButton importerTraces = ViewBindings.findChildViewById(rootView, id);
      if (importerTraces == null) {
        break missingId;
      }

      // No search for this field: it is the root, cast to FrameLayout, and a root of another type
      // throws ClassCastException.
      FrameLayout listeCategorieTraceView = (FrameLayout) rootView;

      id = R.id.liste_categorie_traces;
      ListView listeCategorieTraces = ViewBindings.findChildViewById(rootView, id);
      if (listeCategorieTraces == null) {
        break missingId;
      }

      id = R.id.quiter_groupes_traces;
      DockButton quiterGroupesTraces = ViewBindings.findChildViewById(rootView, id);
      if (quiterGroupesTraces == null) {
        break missingId;
      }

      id = R.id.recharger_traces;
      DockButton rechargerTraces = ViewBindings.findChildViewById(rootView, id);
      if (rechargerTraces == null) {
        break missingId;
      }

      id = R.id.recharger_traces_progress;
      ProgressBar rechargerTracesProgress = ViewBindings.findChildViewById(rootView, id);
      if (rechargerTracesProgress == null) {
        break missingId;
      }

      id = R.id.restaurer_traces;
      DockButton restaurerTraces = ViewBindings.findChildViewById(rootView, id);
      if (restaurerTraces == null) {
        break missingId;
      }

      id = R.id.sauvegarder_traces;
      DockButton sauvegarderTraces = ViewBindings.findChildViewById(rootView, id);
      if (sauvegarderTraces == null) {
        break missingId;
      }

      id = R.id.trackGroupListToolbar;
      // Targets the appcompat Toolbar; a view of a different class under this id fails the
      // implicit cast on assignment.
      Toolbar trackGroupListToolbar = ViewBindings.findChildViewById(rootView, id);
      if (trackGroupListToolbar == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups returned non-null views, which keeps every public
      // field non-null.
      return new ListeGroupeTracesBinding((FrameLayout) rootView, ajouterGroupeTrace,
          cloudSelectTrace, cloudTraceProgress, dockGroupeTrace, dockInfosExport,
          dockInfosExportMessage, importerTraces, listeCategorieTraceView, listeCategorieTraces,
          quiterGroupesTraces, rechargerTraces, rechargerTracesProgress, restaurerTraces,
          sauvegarderTraces, trackGroupListToolbar);
    }
    // Example: if cloud_trace_progress is absent, the first two lookups succeed, id is
    // R.id.cloud_trace_progress, and the message names that resource; the other eleven lookups are
    // skipped.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix plus the full resource name, in package:type/entry form.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
