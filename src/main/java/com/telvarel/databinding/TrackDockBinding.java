/*
 * Binds the track_dock layout, a LinearLayout root with seven DockButtons and a ProgressBar. Both
 * inflate overloads build the tree and pass the root to bind. bind takes the root itself as
 * dockTraces, then looks up the other eight views by id. It throws a NullPointerException naming
 * the first id not found.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.DockButton;
import com.telvarel.R;

public final class TrackDockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView; bind takes it from the root instead of looking it up.
   */
  @NonNull
  public final LinearLayout dockTraces;

  @NonNull
  public final DockButton traceCompose;

  @NonNull
  public final DockButton traceEnregStop;

  @NonNull
  public final DockButton traceInfo;

  @NonNull
  public final DockButton traceListes;

  @NonNull
  public final ProgressBar traceListesProgress;

  @NonNull
  public final DockButton tracePausePlay;

  @NonNull
  public final DockButton traceQuitter;

  @NonNull
  public final DockButton traceSuivre;

  private TrackDockBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout dockTraces,
      @NonNull DockButton traceCompose, @NonNull DockButton traceEnregStop,
      @NonNull DockButton traceInfo, @NonNull DockButton traceListes,
      @NonNull ProgressBar traceListesProgress, @NonNull DockButton tracePausePlay,
      @NonNull DockButton traceQuitter, @NonNull DockButton traceSuivre) {
    this.rootView = rootView;
    this.dockTraces = dockTraces;
    this.traceCompose = traceCompose;
    this.traceEnregStop = traceEnregStop;
    this.traceInfo = traceInfo;
    this.traceListes = traceListes;
    this.traceListesProgress = traceListesProgress;
    this.tracePausePlay = tracePausePlay;
    this.traceQuitter = traceQuitter;
    this.traceSuivre = traceSuivre;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackDockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackDockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the root is added to parent only below. parent still lets the
    // inflater build layout params. attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.track_dock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackDockBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves the missing id in it. A root without
    // trace_listes_progress but with every earlier view reports trace_listes_progress.
    missingId: {
      // dockTraces is the root view itself, so it needs no lookup and can never be reported
      // missing. The cast throws ClassCastException when the root is not a LinearLayout.
      LinearLayout dockTraces = (LinearLayout) rootView;

      id = R.id.trace_compose;
      DockButton traceCompose = ViewBindings.findChildViewById(rootView, id);
      if (traceCompose == null) {
        break missingId;
      }

      id = R.id.trace_enreg_stop;
      DockButton traceEnregStop = ViewBindings.findChildViewById(rootView, id);
      if (traceEnregStop == null) {
        break missingId;
      }

      id = R.id.trace_info;
      DockButton traceInfo = ViewBindings.findChildViewById(rootView, id);
      if (traceInfo == null) {
        break missingId;
      }

      id = R.id.trace_listes;
      DockButton traceListes = ViewBindings.findChildViewById(rootView, id);
      if (traceListes == null) {
        break missingId;
      }

      id = R.id.trace_listes_progress;
      ProgressBar traceListesProgress = ViewBindings.findChildViewById(rootView, id);
      if (traceListesProgress == null) {
        break missingId;
      }

      id = R.id.trace_pause_play;
      DockButton tracePausePlay = ViewBindings.findChildViewById(rootView, id);
      if (tracePausePlay == null) {
        break missingId;
      }

      id = R.id.trace_quitter;
      DockButton traceQuitter = ViewBindings.findChildViewById(rootView, id);
      if (traceQuitter == null) {
        break missingId;
      }

      id = R.id.trace_suivre;
      DockButton traceSuivre = ViewBindings.findChildViewById(rootView, id);
      if (traceSuivre == null) {
        break missingId;
      }

      // Seven arguments share the DockButton type, so their order must follow the constructor's
      // parameters. A swap would compile but bind the wrong buttons.
      return new TrackDockBinding((LinearLayout) rootView, dockTraces, traceCompose, traceEnregStop,
          traceInfo, traceListes, traceListesProgress, tracePausePlay, traceQuitter, traceSuivre);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
