/*
 * Holds typed references to the views of the debug layout so callers need no findViewById calls.
 * Both inflate methods build the layout from R.layout.debug and hand its top view to bind. bind
 * resolves the four child views by id and wraps them, with the root, in one instance whose fields
 * are set once. A returned binding therefore has every view non-null; otherwise bind has thrown.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class DebugBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ScrollView debug;

  @NonNull
  public final Button debugClear;

  @NonNull
  public final Spinner debugListeClasse;

  @NonNull
  public final TextView debugscreen;

  /**
   * Same object as rootView: bind casts the root into this field and does no child lookup for it.
   */
  @NonNull
  public final FrameLayout mainView;

  private DebugBinding(@NonNull FrameLayout rootView, @NonNull ScrollView debug,
      @NonNull Button debugClear, @NonNull Spinner debugListeClasse, @NonNull TextView debugscreen,
      @NonNull FrameLayout mainView) {
    this.rootView = rootView;
    this.debug = debug;
    this.debugClear = debugClear;
    this.debugListeClasse = debugListeClasse;
    this.debugscreen = debugscreen;
    this.mainView = mainView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DebugBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The parent is passed only for layout parameters, with false so the inflater never attaches;
   * addView does the attaching, which needs a non-null parent when attachToParent is true.
   */
  @NonNull
  public static DebugBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.debug, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Ids are resolved in the fixed order debug, debug_clear, debug_liste_classe, debugscreen; if
   * both debug and debugscreen are absent, the error names debug, the first one checked.
   */
  @NonNull
  public static DebugBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.debug;
      ScrollView debug = ViewBindings.findChildViewById(rootView, id);
      if (debug == null) {
        break missingId;
      }

      id = R.id.debug_clear;
      Button debugClear = ViewBindings.findChildViewById(rootView, id);
      if (debugClear == null) {
        break missingId;
      }

      id = R.id.debug_liste_classe;
      Spinner debugListeClasse = ViewBindings.findChildViewById(rootView, id);
      if (debugListeClasse == null) {
        break missingId;
      }

      id = R.id.debugscreen;
      TextView debugscreen = ViewBindings.findChildViewById(rootView, id);
      if (debugscreen == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top view is not a FrameLayout, and only
      // after all four lookups have succeeded.
      FrameLayout mainView = (FrameLayout) rootView;

      return new DebugBinding((FrameLayout) rootView, debug, debugClear, debugListeClasse,
          debugscreen, mainView);
    }
    // getResourceName gives a package-qualified name of the form package:id/debug_clear, so the
    // message names the exact view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
