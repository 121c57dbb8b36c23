/*
 * Gives typed access to the views of a barometer calibration layout: a presence checkbox, text
 * views for altitude, pressure and correction, and four correction buttons. The inflate overloads
 * inflate the layout and pass its root to bind. bind resolves all eight views by id and builds the
 * object only when every one is found; otherwise it throws, naming the first missing id.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

/**
 * Each public field is non-null once built, since the only constructor call comes after all eight
 * lookups succeed.
 */
public final class CalibrationBarometreBinding implements ViewBinding {
  /**
   * The FrameLayout root, taken by a cast in bind rather than by lookup.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView altitude;

  @NonNull
  public final CheckBox barometrePresent;

  @NonNull
  public final TextView correction;

  /**
   * Four distinct buttons, two plain and two with a 10 suffix. Each must exist under its own id,
   * or bind fails.
   */
  @NonNull
  public final Button correctionMoins;

  @NonNull
  public final Button correctionMoins10;

  @NonNull
  public final Button correctionPlus;

  @NonNull
  public final Button correctionPlus10;

  @NonNull
  public final TextView pression;

  /**
   * Private; bind is the only caller.
   */
  private CalibrationBarometreBinding(@NonNull FrameLayout rootView, @NonNull TextView altitude,
      @NonNull CheckBox barometrePresent, @NonNull TextView correction,
      @NonNull Button correctionMoins, @NonNull Button correctionMoins10,
      @NonNull Button correctionPlus, @NonNull Button correctionPlus10,
      @NonNull TextView pression) {
    this.rootView = rootView;
    this.altitude = altitude;
    this.barometrePresent = barometrePresent;
    this.correction = correction;
    this.correctionMoins = correctionMoins;
    this.correctionMoins10 = correctionMoins10;
    this.correctionPlus = correctionPlus;
    this.correctionPlus10 = correctionPlus10;
    this.pression = pression;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CalibrationBarometreBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the caller adds getRoot() to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CalibrationBarometreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView keeps root as the inflated view for bind. With
    // true, LayoutInflater would return the parent instead.
    View root = inflater.inflate(R.layout.calibration_barometre, parent, false);
    // When this is true, parent must not be null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CalibrationBarometreBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    // A break from any check jumps to the throw below. id then holds the failing lookup, e.g.
    // R.id.correction_moins_10 if that is the first one missing.
    missingId: {
      id = R.id.altitude;
      TextView altitude = ViewBindings.findChildViewById(rootView, id);
      if (altitude == null) {
        break missingId;
      }

      id = R.id.barometre_present;
      CheckBox barometrePresent = ViewBindings.findChildViewById(rootView, id);
      if (barometrePresent == null) {
        break missingId;
      }

      id = R.id.correction;
      TextView correction = ViewBindings.findChildViewById(rootView, id);
      if (correction == null) {
        break missingId;
      }

      id = R.id.correction_moins;
      Button correctionMoins = ViewBindings.findChildViewById(rootView, id);
      if (correctionMoins == null) {
        break missingId;
      }

      id = R.id.correction_moins_10;
      Button correctionMoins10 = ViewBindings.findChildViewById(rootView, id);
      if (correctionMoins10 == null) {
        break missingId;
      }

      id = R.id.correction_plus;
      Button correctionPlus = ViewBindings.findChildViewById(rootView, id);
      if (correctionPlus == null) {
        break missingId;
      }

      id = R.id.correction_plus_10;
      Button correctionPlus10 = ViewBindings.findChildViewById(rootView, id);
      if (correctionPlus10 == null) {
        break missingId;
      }

      id = R.id.pression;
      TextView pression = ViewBindings.findChildViewById(rootView, id);
      if (pression == null) {
        break missingId;
      }

      // Needs a FrameLayout root; another root type throws ClassCastException here.
      return new CalibrationBarometreBinding((FrameLayout) rootView, altitude, barometrePresent,
          correction, correctionMoins, correctionMoins10, correctionPlus, correctionPlus10,
          pression);
    }
    // The resource name is the full package:type/entry form of the id kept from the failed lookup.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
