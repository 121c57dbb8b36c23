/*
 * Binds the track_details_footer views: two MaterialButtons, a ProgressBar, a VueDenivLayout, a
 * LinearLayout and a TextView. inflate puts the layout's views directly into the caller's parent
 * and then binds from that parent, which becomes the root. bind checks the six ids in a fixed
 * order and throws a NullPointerException naming the first one it cannot find.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telvarel.R;
import com.telvarel.VueDenivLayout;

public final class TrackDetailsFooterBinding implements ViewBinding {
  /**
   * Holds the view bind searched; after inflate this is the parent the caller supplied.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final MaterialButton chargerCartes;

  @NonNull
  public final ProgressBar consolidationEncours;

  @NonNull
  public final MaterialButton consoliderAltitudeTrace;

  @NonNull
  public final VueDenivLayout traceVueDeniv;

  @NonNull
  public final LinearLayout trackNotesLayout;

  @NonNull
  public final TextView trackNotesTextView;

  private TrackDetailsFooterBinding(@NonNull View rootView, @NonNull MaterialButton chargerCartes,
      @NonNull ProgressBar consolidationEncours,
      @NonNull MaterialButton consoliderAltitudeTrace, @NonNull VueDenivLayout traceVueDeniv,
      @NonNull LinearLayout trackNotesLayout, @NonNull TextView trackNotesTextView) {
    this.rootView = rootView;
    this.chargerCartes = chargerCartes;
    this.consolidationEncours = consolidationEncours;
    this.consoliderAltitudeTrace = consoliderAltitudeTrace;
    this.traceVueDeniv = traceVueDeniv;
    this.trackNotesLayout = trackNotesLayout;
    this.trackNotesTextView = trackNotesTextView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static TrackDetailsFooterBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects a null parent before inflation, so no views are created when the argument is
    // missing.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument call attaches the inflated views to parent. Its result is ignored since
    // bind starts from parent, where the children now live.
    inflater.inflate(R.layout.track_details_footer, parent);
    return bind(parent);
  }

  @NonNull
  public static TrackDetailsFooterBinding bind(@NonNull View rootView) {
    int id;
    // Every step sets id before its lookup, so the exception below always names the id that was
    // missing. If both charger_cartes and trackNotesTextView are absent, charger_cartes is
    // reported because it is checked first.
    missingId: {
      id = R.id.charger_cartes;
      MaterialButton chargerCartes = ViewBindings.findChildViewById(rootView, id);
      if (chargerCartes == null) {
        break missingId;
      }

      id = R.id.consolidation_encours;
      ProgressBar consolidationEncours = ViewBindings.findChildViewById(rootView, id);
      if (consolidationEncours == null) {
        break missingId;
      }

      id = R.id.consolider_altitude_trace;
      MaterialButton consoliderAltitudeTrace = ViewBindings.findChildViewById(rootView, id);
      if (consoliderAltitudeTrace == null) {
        break missingId;
      }

      id = R.id.trace_vue_deniv;
      // The result is typed as VueDenivLayout, so a view with this id of another type fails here
      // with ClassCastException.
      VueDenivLayout traceVueDeniv = ViewBindings.findChildViewById(rootView, id);
      if (traceVueDeniv == null) {
        break missingId;
      }

      id = R.id.trackNotesLayout;
      LinearLayout trackNotesLayout = ViewBindings.findChildViewById(rootView, id);
      if (trackNotesLayout == null) {
        break missingId;
      }

      id = R.id.trackNotesTextView;
      TextView trackNotesTextView = ViewBindings.findChildViewById(rootView, id);
      if (trackNotesTextView == null) {
        break missingId;
      }

      return new TrackDetailsFooterBinding(rootView, chargerCartes, consolidationEncours,
          consoliderAltitudeTrace, traceVueDeniv, trackNotesLayout, trackNotesTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
