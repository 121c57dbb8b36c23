/*
 * Binds the track_details_metrics views: eight TextViews. inflate adds the layout's views to the
 * caller's parent and binds from that parent, which becomes the root. bind looks up each id in
 * turn and throws a NullPointerException naming the first one it does not find.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class TrackDetailsMetricsBinding implements ViewBinding {
  /**
   * Holds the view bind searched. After inflate it is the caller's parent rather than a view of
   * this layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView boundingBoxTextView;

  @NonNull
  public final TextView traceAire;

  @NonNull
  public final TextView traceDenivelee;

  @NonNull
  public final TextView traceDistance;

  @NonNull
  public final TextView traceFormat;

  @NonNull
  public final TextView traceVitesses;

  @NonNull
  public final TextView trackDate;

  @NonNull
  public final TextView trackDurationValue;

  private TrackDetailsMetricsBinding(@NonNull View rootView,
      @NonNull TextView boundingBoxTextView, @NonNull TextView traceAire,
      @NonNull TextView traceDenivelee, @NonNull TextView traceDistance,
      @NonNull TextView traceFormat, @NonNull TextView traceVitesses, @NonNull TextView trackDate,
      @NonNull TextView trackDurationValue) {
    this.rootView = rootView;
    this.boundingBoxTextView = boundingBoxTextView;
    this.traceAire = traceAire;
    this.traceDenivelee = traceDenivelee;
    this.traceDistance = traceDistance;
    this.traceFormat = traceFormat;
    this.traceVitesses = traceVitesses;
    this.trackDate = trackDate;
    this.trackDurationValue = trackDurationValue;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackDetailsMetricsBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Stops with the message parent before inflation when no parent is given.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the inflated views to parent. The returned view is not
    // needed because bind searches from parent.
    inflater.inflate(R.layout.track_details_metrics, parent);
    return bind(parent);
  }

  @NonNull
  public static TrackDetailsMetricsBinding bind(@NonNull View rootView) {
    int id;
    // Each step assigns id before its lookup, so a break leaves the missing id for the message. If
    // trace_distance alone is absent, the exception names trace_distance.
    missingId: {
      id = R.id.boundingBoxTextView;
      TextView boundingBoxTextView = ViewBindings.findChildViewById(rootView, id);
      if (boundingBoxTextView == null) {
        break missingId;
      }

      id = R.id.trace_aire;
      TextView traceAire = ViewBindings.findChildViewById(rootView, id);
      if (traceAire == null) {
        break missingId;
      }

      id = R.id.trace_denivelee;
      TextView traceDenivelee = ViewBindings.findChildViewById(rootView, id);
      if (traceDenivelee == null) {
        break missingId;
      }

      id = R.id.trace_distance;
      TextView traceDistance = ViewBindings.findChildViewById(rootView, id);
      if (traceDistance == null) {
        break missingId;
      }

      id = R.id.trace_format;
      TextView traceFormat = ViewBindings.findChildViewById(rootView, id);
      if (traceFormat == null) {
        break missingId;
      }

      id = R.id.trace_vitesses;
      TextView traceVitesses = ViewBindings.findChildViewById(rootView, id);
      if (traceVitesses == null) {
        break missingId;
      }

      id = R.id.trackDate;
      TextView trackDate = ViewBindings.findChildViewById(rootView, id);
      if (trackDate == null) {
        break missingId;
      }

      id = R.id.trackDurationValue;
      TextView trackDurationValue = ViewBindings.findChildViewById(rootView, id);
      if (trackDurationValue == null) {
        break missingId;
      }

      // Every argument after rootView is a TextView, so misordering them still compiles but binds
      // the wrong views. The order must match the constructor's parameter list.
      return new TrackDetailsMetricsBinding(rootView, boundingBoxTextView, traceAire,
          traceDenivelee, traceDistance, traceFormat, traceVitesses, trackDate, trackDurationValue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
