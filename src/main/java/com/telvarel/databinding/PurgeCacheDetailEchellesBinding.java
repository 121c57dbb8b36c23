/*
 * Binds the five required views of the purge_cache_detail_echelles layout, an image button and
 * four text views under a LinearLayout root, to final fields. inflate builds the layout and passes
 * its root to bind; bind looks each id up in order, throws naming the first one absent, and
 * otherwise hands all of them to the private constructor.
 */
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

public final class PurgeCacheDetailEchellesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton cachePurgeChoixEchelle;

  @NonNull
  public final TextView purgeCacheCouche;

  @NonNull
  public final TextView purgeCacheEchelle;

  @NonNull
  public final TextView purgeCachePyramide;

  @NonNull
  public final TextView purgeCacheTotal;

  private PurgeCacheDetailEchellesBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton cachePurgeChoixEchelle, @NonNull TextView purgeCacheCouche,
      @NonNull TextView purgeCacheEchelle, @NonNull TextView purgeCachePyramide,
      @NonNull TextView purgeCacheTotal) {
    this.rootView = rootView;
    this.cachePurgeChoixEchelle = cachePurgeChoixEchelle;
    this.purgeCacheCouche = purgeCacheCouche;
    this.purgeCacheEchelle = purgeCacheEchelle;
    this.purgeCachePyramide = purgeCachePyramide;
    this.purgeCacheTotal = purgeCacheTotal;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurgeCacheDetailEchellesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurgeCacheDetailEchellesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the returned view is the layout root; parent, when given, only
    // supplies layout parameters, and it must be non-null if attachToParent is true because
    // addView is then called on it.
    View root = inflater.inflate(R.layout.purge_cache_detail_echelles, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurgeCacheDetailEchellesBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be reported by name.
    int id;
    // A break from any failed lookup skips the return and leaves id on that lookup's id, so only
    // the first missing view is named: with purge_cache_couche and purge_cache_total both absent,
    // the message names purge_cache_couche.
    missingId: {
      id = R.id.cache_purge_choix_echelle;
      ImageButton cachePurgeChoixEchelle = ViewBindings.findChildViewById(rootView, id);
      if (cachePurgeChoixEchelle == null) {
        break missingId;
      }

      id = R.id.purge_cache_couche;
      TextView purgeCacheCouche = ViewBindings.findChildViewById(rootView, id);
      if (purgeCacheCouche == null) {
        break missingId;
      }

      id = R.id.purge_cache_echelle;
      TextView purgeCacheEchelle = ViewBindings.findChildViewById(rootView, id);
      if (purgeCacheEchelle == null) {
        break missingId;
      }

      id = R.id.purge_cache_pyramide;
      TextView purgeCachePyramide = ViewBindings.findChildViewById(rootView, id);
      if (purgeCachePyramide == null) {
        break missingId;
      }

      id = R.id.purge_cache_total;
      TextView purgeCacheTotal = ViewBindings.findChildViewById(rootView, id);
      if (purgeCacheTotal == null) {
        break missingId;
      }

      // rootView must be a LinearLayout, or this cast throws ClassCastException even after all
      // five lookups succeeded.
      return new PurgeCacheDetailEchellesBinding((LinearLayout) rootView, cachePurgeChoixEchelle,
          purgeCacheCouche, purgeCacheEchelle, purgeCachePyramide, purgeCacheTotal);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
