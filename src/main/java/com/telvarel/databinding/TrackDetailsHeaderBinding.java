/*
 * Binds the track_details_header views: six TextViews, two LinearLayouts and a ConstraintLayout.
 * inflate places the layout's views inside the caller's parent and binds from that parent, which
 * then serves as the root. bind runs eight id lookups in a fixed order. The first one that finds
 * nothing ends the search with a NullPointerException naming that id.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class TrackDetailsHeaderBinding implements ViewBinding {
  /**
   * Holds the view bind searched. Coming from inflate it is the caller's parent, so getRoot
   * returns that parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView traceCategorie;

  @NonNull
  public final TextView trackAssociatedWaypointCountLabelTextView;

  @NonNull
  public final TextView trackAssociatedWaypointCountTextView;

  @NonNull
  public final LinearLayout trackCategoryView;

  @NonNull
  public final TextView trackSubtitleTextView;

  @NonNull
  public final TextView trackTitleTextView;

  @NonNull
  public final LinearLayout trackTitlesView;

  @NonNull
  public final ConstraintLayout trackWaypointsView;

  private TrackDetailsHeaderBinding(@NonNull View rootView, @NonNull TextView traceCategorie,
      @NonNull TextView trackAssociatedWaypointCountLabelTextView,
      @NonNull TextView trackAssociatedWaypointCountTextView,
      @NonNull LinearLayout trackCategoryView, @NonNull TextView trackSubtitleTextView,
      @NonNull TextView trackTitleTextView, @NonNull LinearLayout trackTitlesView,
      @NonNull ConstraintLayout trackWaypointsView) {
    this.rootView = rootView;
    this.traceCategorie = traceCategorie;
    this.trackAssociatedWaypointCountLabelTextView = trackAssociatedWaypointCountLabelTextView;
    this.trackAssociatedWaypointCountTextView = trackAssociatedWaypointCountTextView;
    this.trackCategoryView = trackCategoryView;
    this.trackSubtitleTextView = trackSubtitleTextView;
    this.trackTitleTextView = trackTitleTextView;
    this.trackTitlesView = trackTitlesView;
    this.trackWaypointsView = trackWaypointsView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackDetailsHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Throws with the message parent before inflating, so a null argument never reaches the
    // inflater.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Passing a non-null root to the two-argument inflate attaches the new views to it. The
    // returned view is unused because bind starts from parent.
    inflater.inflate(R.layout.track_details_header, parent);
    return bind(parent);
  }

  @NonNull
  public static TrackDetailsHeaderBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so on a break it still holds the id that failed. The
    // message then carries that id's full resource name from getResourceName.
    missingId: {
      id = R.id.trace_categorie;
      TextView traceCategorie = ViewBindings.findChildViewById(rootView, id);
      if (traceCategorie == null) {
        break missingId;
      }

      id = R.id.trackAssociatedWaypointCountLabelTextView;
      TextView trackAssociatedWaypointCountLabelTextView = ViewBindings.findChildViewById(rootView, id);
      if (trackAssociatedWaypointCountLabelTextView == null) {
        break missingId;
      }

      id = R.id.trackAssociatedWaypointCountTextView;
      TextView trackAssociatedWaypointCountTextView = ViewBindings.findChildViewById(rootView, id);
      if (trackAssociatedWaypointCountTextView == null) {
        break missingId;
      }

      id = R.id.trackCategoryView;
      LinearLayout trackCategoryView = ViewBindings.findChildViewById(rootView, id);
      if (trackCategoryView == null) {
        break missingId;
      }

      id = R.id.trackSubtitleTextView;
      TextView trackSubtitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (trackSubtitleTextView == null) {
        break missingId;
      }

      id = R.id.trackTitleTextView;
      TextView trackTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (trackTitleTextView == null) {
        break missingId;
      }

      id = R.id.trackTitlesView;
      LinearLayout trackTitlesView = ViewBindings.findChildViewById(rootView, id);
      if (trackTitlesView == null) {
        break missingId;
      }

      id = R.id.trackWaypointsView;
      // Typed as ConstraintLayout, so a view with this id of another type fails with
      // ClassCastException.
      ConstraintLayout trackWaypointsView = ViewBindings.findChildViewById(rootView, id);
      if (trackWaypointsView == null) {
        break missingId;
      }

      // All eight lookups must succeed to reach here. Six arguments share the TextView type, so
      // swapping two would still compile yet bind the wrong views; keep this order matched to the
      // constructor's parameters.
      return new TrackDetailsHeaderBinding(rootView, traceCategorie,
          trackAssociatedWaypointCountLabelTextView, trackAssociatedWaypointCountTextView,
          trackCategoryView, trackSubtitleTextView, trackTitleTextView, trackTitlesView,
          trackWaypointsView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
