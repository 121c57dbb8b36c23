/*
 * Gives typed access to a trace-naming layout: a ListView of route traces, a label and an EditText
 * for the trace name. The inflate overloads inflate the layout and hand its root to bind. bind
 * resolves the three views by id and either returns a complete binding or throws, naming the first
 * id that was not found.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

/**
 * Only bind builds instances, after all three views are found, so no public field is null.
 */
public final class ChoisirNouvelleTraceRouteBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ListView choixRouteTrace;

  @NonNull
  public final TextView libelleNomTrace;

  @NonNull
  public final EditText nomTrace;

  /**
   * Private; bind is the only place that calls it.
   */
  private ChoisirNouvelleTraceRouteBinding(@NonNull LinearLayout rootView,
      @NonNull ListView choixRouteTrace, @NonNull TextView libelleNomTrace,
      @NonNull EditText nomTrace) {
    this.rootView = rootView;
    this.choixRouteTrace = choixRouteTrace;
    this.libelleNomTrace = libelleNomTrace;
    this.nomTrace = nomTrace;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChoisirNouvelleTraceRouteBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChoisirNouvelleTraceRouteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams while false keeps the inflated root as the return value.
    // Attaching is done below so that bind still receives that root.
    View root = inflater.inflate(R.layout.choisir_nouvelle_trace_route, parent, false);
    // A true flag with a null parent throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChoisirNouvelleTraceRouteBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    // Lookups run in this order. If nom_trace alone is absent, the first two pass, id ends as
    // R.id.nom_trace, and that name is reported.
    missingId: {
      id = R.id.choix_route_trace;
      ListView choixRouteTrace = ViewBindings.findChildViewById(rootView, id);
      if (choixRouteTrace == null) {
        break missingId;
      }

      id = R.id.libelle_nom_trace;
      TextView libelleNomTrace = ViewBindings.findChildViewById(rootView, id);
      if (libelleNomTrace == null) {
        break missingId;
      }

      id = R.id.nom_trace;
      EditText nomTrace = ViewBindings.findChildViewById(rootView, id);
      if (nomTrace == null) {
        break missingId;
      }

      // The root must be a LinearLayout, or the cast throws ClassCastException.
      return new ChoisirNouvelleTraceRouteBinding((LinearLayout) rootView, choixRouteTrace,
          libelleNomTrace, nomTrace);
    }
    // The message carries the full resource name of the failed id, not its integer value.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
