package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class DetailDebugClassBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView className;

  @NonNull
  public final ImageButton classSelect;

  private DetailDebugClassBinding(@NonNull LinearLayout rootView, @NonNull TextView className,
      @NonNull ImageButton classSelect) {
    this.rootView = rootView;
    this.className = className;
    this.classSelect = classSelect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DetailDebugClassBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailDebugClassBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed even when not attaching, so the root's layout attributes are resolved
    // against it.
    View root = inflater.inflate(R.layout.detail_debug_class, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DetailDebugClassBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.class_name;
      TextView className = ViewBindings.findChildViewById(rootView, id);
      if (className == null) {
        break missingId;
      }

      id = R.id.class_select;
      ImageButton classSelect = ViewBindings.findChildViewById(rootView, id);
      if (classSelect == null) {
        break missingId;
      }

      // Casts the root to LinearLayout; any other root type fails with ClassCastException, but
      // only after both lookups have passed.
      return new DetailDebugClassBinding((LinearLayout) rootView, className, classSelect);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
