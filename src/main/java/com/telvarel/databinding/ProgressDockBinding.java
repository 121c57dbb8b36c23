/*
 * Binds the progress_dock layout, whose root LinearLayout is exposed both through getRoot and as
 * dockCacheTrace, along with one BoutonTelvarel child. The inflate overloads inflate the layout
 * and call bind, which either returns a complete binding or throws a NullPointerException naming
 * quiter_cache_trace when that child is absent.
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

import com.telvarel.BoutonTelvarel;
import com.telvarel.R;

public final class ProgressDockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * This is the same object as rootView, because bind assigns it from the root instead of looking
   * it up.
   */
  @NonNull
  public final LinearLayout dockCacheTrace;

  @NonNull
  public final BoutonTelvarel quiterCacheTrace;

  private ProgressDockBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout dockCacheTrace,
      @NonNull BoutonTelvarel quiterCacheTrace) {
    this.rootView = rootView;
    this.dockCacheTrace = dockCacheTrace;
    this.quiterCacheTrace = quiterCacheTrace;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProgressDockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProgressDockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag limits parent to providing layout params. Attaching happens through addView
    // only when attachToParent is true, and a null parent then throws NullPointerException.
    View root = inflater.inflate(R.layout.progress_dock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProgressDockBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    missingId: {
      // This cast runs before the only lookup, so a root that is not a LinearLayout fails with
      // ClassCastException before the button is checked.
      LinearLayout dockCacheTrace = (LinearLayout) rootView;

      id = R.id.quiter_cache_trace;
      // quiter_cache_trace must be a BoutonTelvarel; any other view type fails the implicit cast.
      BoutonTelvarel quiterCacheTrace = ViewBindings.findChildViewById(rootView, id);
      if (quiterCacheTrace == null) {
        break missingId;
      }

      return new ProgressDockBinding((LinearLayout) rootView, dockCacheTrace, quiterCacheTrace);
    }
    // After a break, id can only be R.id.quiter_cache_trace, since that is the sole lookup in the
    // block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
