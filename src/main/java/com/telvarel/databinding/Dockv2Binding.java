/*
 * Binds the dockv2 layout, whose LinearLayout root is exposed both through getRoot and as
 * superDockV2, together with one required TextView. inflate produces the root and passes it to
 * bind. bind either returns the binding or throws, naming the missing view.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class Dockv2Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView copyrightV2;

  @NonNull
  public final LinearLayout superDockV2;

  private Dockv2Binding(@NonNull LinearLayout rootView, @NonNull TextView copyrightV2,
      @NonNull LinearLayout superDockV2) {
    this.rootView = rootView;
    this.copyrightV2 = copyrightV2;
    this.superDockV2 = superDockV2;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Dockv2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Dockv2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // false keeps the returned view the layout root rather than the parent; attaching is done
    // manually just below.
    View root = inflater.inflate(R.layout.dockv2, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Dockv2Binding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.copyright_v2;
      TextView copyrightV2 = ViewBindings.findChildViewById(rootView, id);
      if (copyrightV2 == null) {
        break missingId;
      }

      // The root itself is the dock, so the root is cast instead of searched for; this throws
      // ClassCastException if the root is not a LinearLayout.
      LinearLayout superDockV2 = (LinearLayout) rootView;

      return new Dockv2Binding((LinearLayout) rootView, copyrightV2, superDockV2);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
