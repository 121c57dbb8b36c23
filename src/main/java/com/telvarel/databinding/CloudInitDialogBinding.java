/*
 * Wraps the cloud init dialog layout, whose root LinearLayout is the only view exposed. There are
 * no child lookups, so bind only checks for null and casts the root.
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

public final class CloudInitDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  private CloudInitDialogBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CloudInitDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CloudInitDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.cloud_init_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CloudInitDialogBinding bind(@NonNull View rootView) {
    // With no child lookups to fail first, this explicit check is what turns a null root into an
    // exception named rootView, not a cast of null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A null reference passes the cast, so the check above is needed. A non-LinearLayout root
    // throws ClassCastException here.
    return new CloudInitDialogBinding((LinearLayout) rootView);
  }
}
