/*
 * Wraps the color picker layout: a LinearLayout root holding one ColorPickerView from the app. The
 * inflate overloads inflate the layout and pass the root to bind. bind returns a binding only if
 * the picker view is found under its id, and throws otherwise.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.ColorPickerView;
import com.telvarel.R;

public final class ColorPickerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed as the app's ColorPickerView, so a different view class under color_picker_view makes
   * bind throw ClassCastException.
   */
  @NonNull
  public final ColorPickerView colorPickerView;

  /**
   * Private; bind calls it only after the picker lookup succeeds.
   */
  private ColorPickerBinding(@NonNull LinearLayout rootView,
      @NonNull ColorPickerView colorPickerView) {
    this.rootView = rootView;
    this.colorPickerView = colorPickerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ColorPickerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ColorPickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false and then calling addView keeps root as the inflated view for bind. With
    // true, LayoutInflater would return the parent instead.
    View root = inflater.inflate(R.layout.color_picker, parent, false);
    // parent must not be null when this is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ColorPickerBinding bind(@NonNull View rootView) {
    // Looks up the required view; if missing, it is reported by its resource name.
    int id;
    // The only break leads to the throw, with id still R.id.color_picker_view.
    missingId: {
      id = R.id.color_picker_view;
      ColorPickerView colorPickerView = ViewBindings.findChildViewById(rootView, id);
      if (colorPickerView == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException.
      return new ColorPickerBinding((LinearLayout) rootView, colorPickerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
