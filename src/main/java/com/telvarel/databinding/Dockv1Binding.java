/*
 * Holds the views of the dockv1 layout so callers reach each DockButton through a field instead of
 * searching the hierarchy. An instance comes either from one of the inflate methods, which inflate
 * the layout and then hand its root to bind, or from calling bind on a root that is already
 * inflated. bind checks every required child in a fixed order and builds the object only when all
 * of them are found; otherwise it throws, naming the first id it could not find.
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

import com.telvarel.DockButton;
import com.telvarel.R;

public final class Dockv1Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DockButton btCache;

  @NonNull
  public final DockButton btFondu;

  @NonNull
  public final DockButton btReperes;

  @NonNull
  public final DockButton btTraces;

  @NonNull
  public final DockButton compteurs;

  /**
   * Refers to the same object as the root view; bind takes it by casting the root, not by
   * searching the children.
   */
  @NonNull
  public final LinearLayout dockOutils;

  @NonNull
  public final DockButton info;

  @NonNull
  public final DockButton quiter;

  private Dockv1Binding(@NonNull LinearLayout rootView, @NonNull DockButton btCache,
      @NonNull DockButton btFondu, @NonNull DockButton btReperes, @NonNull DockButton btTraces,
      @NonNull DockButton compteurs, @NonNull LinearLayout dockOutils, @NonNull DockButton info,
      @NonNull DockButton quiter) {
    this.rootView = rootView;
    this.btCache = btCache;
    this.btFondu = btFondu;
    this.btReperes = btReperes;
    this.btTraces = btTraces;
    this.compteurs = compteurs;
    this.dockOutils = dockOutils;
    this.info = info;
    this.quiter = quiter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Dockv1Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static Dockv1Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The inflater always receives false, so it returns the layout's own root rather than the
    // parent; parent only supplies layout parameters, and attaching is left to the next step.
    View root = inflater.inflate(R.layout.dockv1, parent, false);
    if (attachToParent) {
      // If attachToParent is true, parent must be non-null, because it is dereferenced here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static Dockv1Binding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // A failed lookup breaks out of this block while id still holds that lookup's resource id, so
    // the code after the block runs only on failure.
    missingId: {
      id = R.id.bt_cache;
      DockButton btCache = ViewBindings.findChildViewById(rootView, id);
      if (btCache == null) {
        break missingId;
      }

      id = R.id.bt_fondu;
      DockButton btFondu = ViewBindings.findChildViewById(rootView, id);
      if (btFondu == null) {
        break missingId;
      }

      id = R.id.bt_reperes;
      DockButton btReperes = ViewBindings.findChildViewById(rootView, id);
      if (btReperes == null) {
        break missingId;
      }

      id = R.id.bt_traces;
      DockButton btTraces = ViewBindings.findChildViewById(rootView, id);
      if (btTraces == null) {
        break missingId;
      }

      id = R.id.compteurs;
      DockButton compteurs = ViewBindings.findChildViewById(rootView, id);
      if (compteurs == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      LinearLayout dockOutils = (LinearLayout) rootView;

      id = R.id.info;
      DockButton info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.quiter;
      DockButton quiter = ViewBindings.findChildViewById(rootView, id);
      if (quiter == null) {
        break missingId;
      }

      return new Dockv1Binding((LinearLayout) rootView, btCache, btFondu, btReperes, btTraces,
          compteurs, dockOutils, info, quiter);
    }
    // Converts the numeric id to its resource name. For example, if bt_cache is found but bt_fondu
    // is missing, the message ends with the package:id/bt_fondu name, and views later in the order
    // are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
