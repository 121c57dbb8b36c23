/*
 * Wraps the compass calibration layout, exposing only its root LinearLayout. bind does no child
 * lookups; it rejects a null root and casts it.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.telvarel.R;

public final class CompasCalibrationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Private; reached only from bind.
   */
  private CompasCalibrationBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CompasCalibrationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CompasCalibrationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false keeps root as the inflated view, because inflating with true would
    // return the parent. Attaching happens below if asked.
    View root = inflater.inflate(R.layout.compas_calibration, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CompasCalibrationBinding bind(@NonNull View rootView) {
    // Needed because nothing else in bind would dereference a null root before the cast accepts
    // it.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another type throws ClassCastException.
    return new CompasCalibrationBinding((LinearLayout) rootView);
  }
}
