/*
 * Binds the track_detail_activity layout, whose root is a ConstraintLayout holding a ScrollView
 * and a Toolbar. Both inflate overloads build the view tree and pass its root to bind. bind finds
 * each child by id and throws when one is absent.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class TrackDetailActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ScrollView traceDetail;

  @NonNull
  public final Toolbar trackDetailsToolbar;

  private TrackDetailActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ScrollView traceDetail, @NonNull Toolbar trackDetailsToolbar) {
    this.rootView = rootView;
    this.traceDetail = traceDetail;
    this.trackDetailsToolbar = trackDetailsToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackDetailActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TrackDetailActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the view is added below only on request. Passing parent still lets
    // the inflater build layout params for it. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.track_detail_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TrackDetailActivityBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores its id before the lookup, so a break leaves the missing id in id. A root
    // that lacks only trackDetailsToolbar reports that name.
    missingId: {
      id = R.id.trace_detail;
      ScrollView traceDetail = ViewBindings.findChildViewById(rootView, id);
      if (traceDetail == null) {
        break missingId;
      }

      id = R.id.trackDetailsToolbar;
      Toolbar trackDetailsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (trackDetailsToolbar == null) {
        break missingId;
      }

      // Throws ClassCastException unless the root is a ConstraintLayout.
      return new TrackDetailActivityBinding((ConstraintLayout) rootView, traceDetail,
          trackDetailsToolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
