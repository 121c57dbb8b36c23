/*
 * Wraps the info_cache layout: a ScrollView root holding a ListView and seven TextViews whose ids
 * start with total_. bind fetches the ListView first, then takes the root itself as infosCache,
 * then looks up the seven TextViews in a fixed order. The first absent id ends the sequence and is
 * reported in a NullPointerException. rootView and infosCache end up as the same ScrollView.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class InfoCacheBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ListView infoCacheListTerr;

  /**
   * The same object as rootView: it is the layout root, not a child.
   */
  @NonNull
  public final ScrollView infosCache;

  @NonNull
  public final TextView totalBelgique;

  @NonNull
  public final TextView totalConsultation;

  @NonNull
  public final TextView totalLittoral;

  @NonNull
  public final TextView totalOaci;

  @NonNull
  public final TextView totalProvision;

  @NonNull
  public final TextView totalSuisse;

  @NonNull
  public final TextView totalTous;

  /**
   * Private, so only bind creates instances, and only after every lookup has succeeded.
   */
  private InfoCacheBinding(@NonNull ScrollView rootView,
      @NonNull ListView infoCacheListTerr, @NonNull ScrollView infosCache,
      @NonNull TextView totalBelgique, @NonNull TextView totalConsultation,
      @NonNull TextView totalLittoral, @NonNull TextView totalOaci,
      @NonNull TextView totalProvision, @NonNull TextView totalSuisse, @NonNull TextView totalTous) {
    this.rootView = rootView;
    this.infoCacheListTerr = infoCacheListTerr;
    this.infosCache = infosCache;
    this.totalBelgique = totalBelgique;
    this.totalConsultation = totalConsultation;
    this.totalLittoral = totalLittoral;
    this.totalOaci = totalOaci;
    this.totalProvision = totalProvision;
    this.totalSuisse = totalSuisse;
    this.totalTous = totalTous;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoCacheBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static InfoCacheBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the info_cache root rather than the parent, which is what
    // bind must receive.
    View root = inflater.inflate(R.layout.info_cache, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, because addView is called on it
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoCacheBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception below, with its id.
    int id;
    missingId: {
      // Checked before the root is cast. If this list is missing, the break skips the cast, so the
      // missing id is reported even when the root's type is also wrong. If the root is not a
      // ViewGroup at all, findChildViewById finds nothing and this id is the one named.
      id = R.id.info_cache_list_terr;
      ListView infoCacheListTerr = ViewBindings.findChildViewById(rootView, id);
      if (infoCacheListTerr == null) {
        break missingId;
      }

      // The root is cast partway through the sequence, after the list lookup and before the
      // totals. A root of another type throws ClassCastException here.
      ScrollView infosCache = (ScrollView) rootView;

      // The seven totals are looked up in this order. For example, if total_oaci and total_tous
      // are both missing, the message names total_oaci.
      id = R.id.total_belgique;
      TextView totalBelgique = ViewBindings.findChildViewById(rootView, id);
      if (totalBelgique == null) {
        break missingId;
      }

      id = R.id.total_consultation;
      TextView totalConsultation = ViewBindings.findChildViewById(rootView, id);
      if (totalConsultation == null) {
        break missingId;
      }

      id = R.id.total_littoral;
      TextView totalLittoral = ViewBindings.findChildViewById(rootView, id);
      if (totalLittoral == null) {
        break missingId;
      }

      id = R.id.total_oaci;
      TextView totalOaci = ViewBindings.findChildViewById(rootView, id);
      if (totalOaci == null) {
        break missingId;
      }

      id = R.id.total_provision;
      TextView totalProvision = ViewBindings.findChildViewById(rootView, id);
      if (totalProvision == null) {
        break missingId;
      }

      id = R.id.total_suisse;
      TextView totalSuisse = ViewBindings.findChildViewById(rootView, id);
      if (totalSuisse == null) {
        break missingId;
      }

      id = R.id.total_tous;
      TextView totalTous = ViewBindings.findChildViewById(rootView, id);
      if (totalTous == null) {
        break missingId;
      }

      // Reached only when the list and all seven totals were found.
      return new InfoCacheBinding((ScrollView) rootView, infoCacheListTerr, infosCache, totalBelgique,
          totalConsultation, totalLittoral, totalOaci, totalProvision, totalSuisse, totalTous);
    }
    // getResourceName turns the id into a name such as com.telvarel:id/total_oaci for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
