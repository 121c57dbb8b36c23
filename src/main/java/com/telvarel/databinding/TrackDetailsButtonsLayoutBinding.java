/*
 * Binds the track_details_buttons_layout views: a SwitchCompat, a MaterialButton, a LinearLayout,
 * a TextView and a plain View. inflate adds the layout's views straight into the given parent and
 * then binds against that parent, so the parent becomes the root. bind can also run on any view
 * that already holds these children.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telvarel.R;

public final class TrackDetailsButtonsLayoutBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final SwitchCompat showHideTrackSwitch;

  @NonNull
  public final MaterialButton showTrackOnMapButton;

  @NonNull
  public final LinearLayout trackColorLayout;

  @NonNull
  public final TextView trackColorTextView;

  @NonNull
  public final View trackColorView;

  private TrackDetailsButtonsLayoutBinding(@NonNull View rootView,
      @NonNull SwitchCompat showHideTrackSwitch, @NonNull MaterialButton showTrackOnMapButton,
      @NonNull LinearLayout trackColorLayout, @NonNull TextView trackColorTextView,
      @NonNull View trackColorView) {
    this.rootView = rootView;
    this.showHideTrackSwitch = showHideTrackSwitch;
    this.showTrackOnMapButton = showTrackOnMapButton;
    this.trackColorLayout = trackColorLayout;
    this.trackColorTextView = trackColorTextView;
    this.trackColorView = trackColorView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackDetailsButtonsLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Fails fast with the message parent before anything is inflated, because the annotation alone
    // does not stop a null argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, the two-argument inflate attaches the new views to parent. Its return
    // value is dropped because the lookups below start from parent.
    inflater.inflate(R.layout.track_details_buttons_layout, parent);
    return bind(parent);
  }

  @NonNull
  public static TrackDetailsButtonsLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so a break leaves the first missing id for the exception.
    // Lookups run in the order shown, which decides the reported id when several views are absent.
    missingId: {
      id = R.id.showHideTrackSwitch;
      SwitchCompat showHideTrackSwitch = ViewBindings.findChildViewById(rootView, id);
      if (showHideTrackSwitch == null) {
        break missingId;
      }

      id = R.id.showTrackOnMapButton;
      MaterialButton showTrackOnMapButton = ViewBindings.findChildViewById(rootView, id);
      if (showTrackOnMapButton == null) {
        break missingId;
      }

      id = R.id.trackColorLayout;
      LinearLayout trackColorLayout = ViewBindings.findChildViewById(rootView, id);
      if (trackColorLayout == null) {
        break missingId;
      }

      id = R.id.trackColorTextView;
      TextView trackColorTextView = ViewBindings.findChildViewById(rootView, id);
      if (trackColorTextView == null) {
        break missingId;
      }

      id = R.id.trackColorView;
      View trackColorView = ViewBindings.findChildViewById(rootView, id);
      if (trackColorView == null) {
        break missingId;
      }

      return new TrackDetailsButtonsLayoutBinding(rootView, showHideTrackSwitch,
          showTrackOnMapButton, trackColorLayout, trackColorTextView, trackColorView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
