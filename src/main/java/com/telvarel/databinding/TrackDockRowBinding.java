/*
 * Wraps the inflated track_dock_row layout and holds typed references to its buttons, progress bar
 * and frame. Either inflate method builds the view tree and hands its root to bind. bind looks up
 * each required child by id and stops at the first one it cannot find; otherwise it passes every
 * reference to the private constructor. Fields are final and set once there, so to point at new
 * views a caller must inflate or bind again.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.DockButton;
import com.telvarel.R;

public final class TrackDockRowBinding implements ViewBinding {
  @NonNull
  private final GridLayout rootView;

  @NonNull
  public final DockButton btTracesV2;

  /**
   * Same object as the root, cast in bind instead of looked up by id; getRoot returns this same
   * instance.
   */
  @NonNull
  public final GridLayout dockTracesV2;

  @NonNull
  public final DockButton traceComposeV2;

  @NonNull
  public final DockButton traceEnregStopV2;

  @NonNull
  public final DockButton traceInfoV2;

  @NonNull
  public final ProgressBar traceListesProgressV2;

  @NonNull
  public final DockButton traceListesV2;

  @NonNull
  public final DockButton tracePausePlayV2;

  @NonNull
  public final DockButton traceSuivreV2;

  @NonNull
  public final FrameLayout tracesFrameLayout;

  /**
   * Private, so instances come only from bind, which has already checked each looked-up argument
   * for null.
   */
  private TrackDockRowBinding(@NonNull GridLayout rootView, @NonNull DockButton btTracesV2,
      @NonNull GridLayout dockTracesV2, @NonNull DockButton traceComposeV2,
      @NonNull DockButton traceEnregStopV2, @NonNull DockButton traceInfoV2,
      @NonNull ProgressBar traceListesProgressV2, @NonNull DockButton traceListesV2,
      @NonNull DockButton tracePausePlayV2, @NonNull DockButton traceSuivreV2,
      @NonNull FrameLayout tracesFrameLayout) {
    this.rootView = rootView;
    this.btTracesV2 = btTracesV2;
    this.dockTracesV2 = dockTracesV2;
    this.traceComposeV2 = traceComposeV2;
    this.traceEnregStopV2 = traceEnregStopV2;
    this.traceInfoV2 = traceInfoV2;
    this.traceListesProgressV2 = traceListesProgressV2;
    this.traceListesV2 = traceListesV2;
    this.tracePausePlayV2 = tracePausePlayV2;
    this.traceSuivreV2 = traceSuivreV2;
    this.tracesFrameLayout = tracesFrameLayout;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackDockRowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attachToRoot false, so the parent only supplies layout parameters, then adds the
   * root itself when asked; attachToParent true therefore needs a non-null parent.
   */
  @NonNull
  public static TrackDockRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.track_dock_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up children in a fixed order and reports only the first missing one: if trace_info_v2 is
   * absent, the three earlier lookups succeed, id holds R.id.trace_info_v2 when the block is left,
   * and the later lookups never run.
   */
  @NonNull
  public static TrackDockRowBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.bt_traces_v2;
      DockButton btTracesV2 = ViewBindings.findChildViewById(rootView, id);
      if (btTracesV2 == null) {
        break missingId;
      }

      // The root is cast directly here, so a root that is not a GridLayout throws
      // ClassCastException, but only after bt_traces_v2 was found.
      GridLayout dockTracesV2 = (GridLayout) rootView;

      id = R.id.trace_compose_v2;
      DockButton traceComposeV2 = ViewBindings.findChildViewById(rootView, id);
      if (traceComposeV2 == null) {
        break missingId;
      }

      id = R.id.trace_enreg_stop_v2;
      DockButton traceEnregStopV2 = ViewBindings.findChildViewById(rootView, id);
      if (traceEnregStopV2 == null) {
        break missingId;
      }

      id = R.id.trace_info_v2;
      DockButton traceInfoV2 = ViewBindings.findChildViewById(rootView, id);
      if (traceInfoV2 == null) {
        break missingId;
      }

      id = R.id.trace_listes_progress_v2;
      ProgressBar traceListesProgressV2 = ViewBindings.findChildViewById(rootView, id);
      if (traceListesProgressV2 == null) {
        break missingId;
      }

      id = R.id.trace_listes_v2;
      DockButton traceListesV2 = ViewBindings.findChildViewById(rootView, id);
      if (traceListesV2 == null) {
        break missingId;
      }

      id = R.id.trace_pause_play_v2;
      DockButton tracePausePlayV2 = ViewBindings.findChildViewById(rootView, id);
      if (tracePausePlayV2 == null) {
        break missingId;
      }

      id = R.id.trace_suivre_v2;
      DockButton traceSuivreV2 = ViewBindings.findChildViewById(rootView, id);
      if (traceSuivreV2 == null) {
        break missingId;
      }

      id = R.id.tracesFrameLayout;
      FrameLayout tracesFrameLayout = ViewBindings.findChildViewById(rootView, id);
      if (tracesFrameLayout == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded; the root appears both as rootView and as the
      // public dockTracesV2.
      return new TrackDockRowBinding((GridLayout) rootView, btTracesV2, dockTracesV2, traceComposeV2,
          traceEnregStopV2, traceInfoV2, traceListesProgressV2, traceListesV2, tracePausePlayV2,
          traceSuivreV2, tracesFrameLayout);
    }
    // Turns the numeric id into its resource name so the message names the layout entry rather
    // than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
