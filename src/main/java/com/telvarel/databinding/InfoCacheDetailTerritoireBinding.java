/*
 * Wraps the info_cache_detail_territoire layout, a LinearLayout root holding two TextViews.
 * inflate builds the tree, and bind looks up the title view and then the total view. It builds the
 * binding only when both exist; otherwise it throws a NullPointerException naming the missing id.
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

public final class InfoCacheDetailTerritoireBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView infoCacheTitreTerr;

  @NonNull
  public final TextView infoCacheTotalTerr;

  /**
   * Private, so bind is the only way to build one, and only after both children have been found.
   */
  private InfoCacheDetailTerritoireBinding(@NonNull LinearLayout rootView,
      @NonNull TextView infoCacheTitreTerr, @NonNull TextView infoCacheTotalTerr) {
    this.rootView = rootView;
    this.infoCacheTitreTerr = infoCacheTitreTerr;
    this.infoCacheTotalTerr = infoCacheTotalTerr;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoCacheDetailTerritoireBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoCacheDetailTerritoireBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return this layout's root, which bind needs. Attaching is done
    // by hand below.
    View root = inflater.inflate(R.layout.info_cache_detail_territoire, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoCacheDetailTerritoireBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception below, with its id.
    int id;
    missingId: {
      // Looked up first, so if both children are absent, info_cache_titre_terr is the id named.
      id = R.id.info_cache_titre_terr;
      TextView infoCacheTitreTerr = ViewBindings.findChildViewById(rootView, id);
      if (infoCacheTitreTerr == null) {
        break missingId;
      }

      id = R.id.info_cache_total_terr;
      TextView infoCacheTotalTerr = ViewBindings.findChildViewById(rootView, id);
      if (infoCacheTotalTerr == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed. A missing child is therefore reported
      // before a wrongly typed root can throw ClassCastException.
      return new InfoCacheDetailTerritoireBinding((LinearLayout) rootView, infoCacheTitreTerr,
          infoCacheTotalTerr);
    }
    // Converts the failing int id into its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
