/*
 * Binds the load_cache_dock layout, whose LinearLayout root carries a text view, a DockButton and
 * a progress bar. The inflate overloads produce the root view and pass it to bind. bind reads the
 * three children by id and throws, naming the first absent id, so every returned field is
 * non-null. dockInfosCache is the root itself.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.DockButton;
import com.telvarel.R;

public final class LoadCacheDockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same LinearLayout as getRoot. bind takes it from the root with a cast, not from a lookup.
   */
  @NonNull
  public final LinearLayout dockInfosCache;

  @NonNull
  public final TextView infosCache;

  @NonNull
  public final DockButton quiterInfosCache;

  @NonNull
  public final ProgressBar remplissageCache;

  private LoadCacheDockBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout dockInfosCache,
      @NonNull TextView infosCache, @NonNull DockButton quiterInfosCache,
      @NonNull ProgressBar remplissageCache) {
    this.rootView = rootView;
    this.dockInfosCache = dockInfosCache;
    this.infosCache = infosCache;
    this.quiterInfosCache = quiterInfosCache;
    this.remplissageCache = remplissageCache;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadCacheDockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadCacheDockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached and then added explicitly, so attachToParent true requires a
    // non-null parent or addView throws.
    View root = inflater.inflate(R.layout.load_cache_dock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadCacheDockBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The root cast comes first and sets no id. A root that is not a LinearLayout throws
    // ClassCastException before any child lookup.
    missingId: {
      LinearLayout dockInfosCache = (LinearLayout) rootView;

      id = R.id.infos_cache;
      TextView infosCache = ViewBindings.findChildViewById(rootView, id);
      if (infosCache == null) {
        break missingId;
      }

      id = R.id.quiter_infos_cache;
      // The generic lookup is cast to DockButton on assignment, so a view with this id of another
      // class throws ClassCastException instead of breaking out of the block.
      DockButton quiterInfosCache = ViewBindings.findChildViewById(rootView, id);
      if (quiterInfosCache == null) {
        break missingId;
      }

      id = R.id.remplissage_cache;
      ProgressBar remplissageCache = ViewBindings.findChildViewById(rootView, id);
      if (remplissageCache == null) {
        break missingId;
      }

      return new LoadCacheDockBinding((LinearLayout) rootView, dockInfosCache, infosCache,
          quiterInfosCache, remplissageCache);
    }
    // id holds the last id tried, for example remplissage_cache if only the progress bar is
    // absent, and the message names it in full.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
