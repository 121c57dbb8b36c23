/*
 * Binds the liste_choix_trace layout, a LinearLayout root holding one TextView, to typed fields.
 * inflate builds the tree and calls bind, which finds item_choix_trace or throws, naming the
 * missing id.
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

public final class ListeChoixTraceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView itemChoixTrace;

  private ListeChoixTraceBinding(@NonNull LinearLayout rootView,
      @NonNull TextView itemChoixTrace) {
    this.rootView = rootView;
    this.itemChoixTrace = itemChoixTrace;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListeChoixTraceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListeChoixTraceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so parent only supplies layout params; addView attaches afterwards and
    // needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.liste_choix_trace, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListeChoixTraceBinding bind(@NonNull View rootView) {
    // Each lookup records its id first, so a missing view can be reported by name.
    int id;
    // With a single lookup, a failure always reports item_choix_trace.
    missingId: {
      id = R.id.item_choix_trace;
      TextView itemChoixTrace = ViewBindings.findChildViewById(rootView, id);
      if (itemChoixTrace == null) {
        break missingId;
      }

      // Casting the root throws ClassCastException if it is not a LinearLayout.
      return new ListeChoixTraceBinding((LinearLayout) rootView, itemChoixTrace);
    }
    // getResourceName gives the package:type/entry name of the id that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
