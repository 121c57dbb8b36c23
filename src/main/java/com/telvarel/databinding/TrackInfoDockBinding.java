/*
 * Holds typed references to the views of the track_info_dock layout: four text views, a DockButton
 * child, and the root, which is an InfosTraceLinearLayout. inflate builds the tree and passes its
 * root to bind. bind checks each required child and either throws naming the first missing id or
 * hands every reference to the private constructor.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.DockButton;
import com.telvarel.InfosTraceLinearLayout;
import com.telvarel.R;

public final class TrackInfoDockBinding implements ViewBinding {
  @NonNull
  private final InfosTraceLinearLayout rootView;

  /**
   * Same instance as rootView; bind casts the root instead of looking it up.
   */
  @NonNull
  public final InfosTraceLinearLayout dockInfosTrace;

  @NonNull
  public final TextView infoTrace1;

  @NonNull
  public final TextView infoTrace2;

  @NonNull
  public final TextView infoTrace3;

  @NonNull
  public final TextView infoTrace4;

  @NonNull
  public final DockButton quiterInfosTrace;

  private TrackInfoDockBinding(@NonNull InfosTraceLinearLayout rootView,
      @NonNull InfosTraceLinearLayout dockInfosTrace, @NonNull TextView infoTrace1,
      @NonNull TextView infoTrace2, @NonNull TextView infoTrace3, @NonNull TextView infoTrace4,
      @NonNull DockButton quiterInfosTrace) {
    this.rootView = rootView;
    this.dockInfosTrace = dockInfosTrace;
    this.infoTrace1 = infoTrace1;
    this.infoTrace2 = infoTrace2;
    this.infoTrace3 = infoTrace3;
    this.infoTrace4 = infoTrace4;
    this.quiterInfosTrace = quiterInfosTrace;
  }

  @Override
  @NonNull
  public InfosTraceLinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackInfoDockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A given parent only shapes layout parameters during inflation; the root is added to it
   * separately and only when attachToParent is true, which needs a non-null parent.
   */
  @NonNull
  public static TrackInfoDockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.track_info_dock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackInfoDockBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root of another type fails with ClassCastException
      // even if every child exists.
      InfosTraceLinearLayout dockInfosTrace = (InfosTraceLinearLayout) rootView;

      // Lookups go info_trace1 through info_trace4, then quiter_infos_trace; if info_trace3 is
      // missing, id still holds R.id.info_trace3 when the block is left, and the error names it.
      id = R.id.info_trace1;
      TextView infoTrace1 = ViewBindings.findChildViewById(rootView, id);
      if (infoTrace1 == null) {
        break missingId;
      }

      id = R.id.info_trace2;
      TextView infoTrace2 = ViewBindings.findChildViewById(rootView, id);
      if (infoTrace2 == null) {
        break missingId;
      }

      id = R.id.info_trace3;
      TextView infoTrace3 = ViewBindings.findChildViewById(rootView, id);
      if (infoTrace3 == null) {
        break missingId;
      }

      id = R.id.info_trace4;
      TextView infoTrace4 = ViewBindings.findChildViewById(rootView, id);
      if (infoTrace4 == null) {
        break missingId;
      }

      id = R.id.quiter_infos_trace;
      DockButton quiterInfosTrace = ViewBindings.findChildViewById(rootView, id);
      if (quiterInfosTrace == null) {
        break missingId;
      }

      return new TrackInfoDockBinding((InfosTraceLinearLayout) rootView, dockInfosTrace, infoTrace1,
          infoTrace2, infoTrace3, infoTrace4, quiterInfosTrace);
    }
    // Only reached through a break, so id always holds the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
