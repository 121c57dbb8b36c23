/*
 * Binds the settings_activity layout, a ConstraintLayout root with a FrameLayout container and a
 * Toolbar, to typed fields. inflate inflates the layout and hands the root to bind. bind checks
 * the two ids in order and throws, naming the first one missing.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class SettingsActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout settings;

  @NonNull
  public final Toolbar settingsToolbar;

  /**
   * Private; bind is the only caller and passes views it has already found.
   */
  private SettingsActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout settings, @NonNull Toolbar settingsToolbar) {
    this.rootView = rootView;
    this.settings = settings;
    this.settingsToolbar = settingsToolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; a non-null parent only supplies layout params, and
    // attachToParent true with a null parent would fail at addView.
    View root = inflater.inflate(R.layout.settings_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsActivityBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // If settings is missing, the block exits before settingsToolbar is searched, so id names
    // settings in the message.
    missingId: {
      id = R.id.settings;
      FrameLayout settings = ViewBindings.findChildViewById(rootView, id);
      if (settings == null) {
        break missingId;
      }

      id = R.id.settingsToolbar;
      Toolbar settingsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (settingsToolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a ConstraintLayout.
      return new SettingsActivityBinding((ConstraintLayout) rootView, settings, settingsToolbar);
    }
    // Reached only through a break out of the block above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
