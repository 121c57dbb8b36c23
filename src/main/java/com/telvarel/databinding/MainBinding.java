/*
 * Binds the main layout. inflate builds the layout and delegates to bind, which looks up eight
 * descendants in a fixed order and passes them, together with the root, to the private
 * constructor. The first ID that is not found stops the sequence and is reported by name. The
 * resulting object never changes, and two of its fields, rootView and mainView, always hold the
 * same FrameLayout.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.Cont_ign;
import com.telvarel.R;
import com.telvarel.VueDenivLayout;

public final class MainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Uses the project's own Cont_ign type, so the layout must declare that class or a subclass
   * under carte_view. Otherwise the assignment in bind fails with ClassCastException.
   */
  @NonNull
  public final Cont_ign carteView;

  @NonNull
  public final ImageButton cloudSync;

  @NonNull
  public final LinearLayout grosAfficheurs;

  /**
   * The same object as the root: bind assigns it from rootView instead of searching for it.
   */
  @NonNull
  public final FrameLayout mainView;

  @NonNull
  public final ImageButton menuDock;

  @NonNull
  public final TextView outilZoomEchelle;

  @NonNull
  public final TextView outilZoomLabel;

  @NonNull
  public final VueDenivLayout traceVueDeniv;

  @NonNull
  public final FrameLayout zonedock;

  private MainBinding(@NonNull FrameLayout rootView, @NonNull Cont_ign carteView,
      @NonNull ImageButton cloudSync, @NonNull LinearLayout grosAfficheurs,
      @NonNull FrameLayout mainView, @NonNull ImageButton menuDock,
      @NonNull TextView outilZoomEchelle, @NonNull TextView outilZoomLabel,
      @NonNull VueDenivLayout traceVueDeniv, @NonNull FrameLayout zonedock) {
    this.rootView = rootView;
    this.carteView = carteView;
    this.cloudSync = cloudSync;
    this.grosAfficheurs = grosAfficheurs;
    this.mainView = mainView;
    this.menuDock = menuDock;
    this.outilZoomEchelle = outilZoomEchelle;
    this.outilZoomLabel = outilZoomLabel;
    this.traceVueDeniv = traceVueDeniv;
    this.zonedock = zonedock;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is detached and carries no container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is never passed through. The inflater always gets false, and attaching is
    // done separately on the next lines, which need a non-null parent.
    View root = inflater.inflate(R.layout.main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MainBinding bind(@NonNull View rootView) {
    // Each lookup records its ID first, so a missing view can be reported by name.
    int id;
    // The order of the IDs decides which missing view is named when several are absent: carte_view
    // is checked first and zonedock last.
    missingId: {
      id = R.id.carte_view;
      Cont_ign carteView = ViewBindings.findChildViewById(rootView, id);
      if (carteView == null) {
        break missingId;
      }

      id = R.id.cloud_sync;
      ImageButton cloudSync = ViewBindings.findChildViewById(rootView, id);
      if (cloudSync == null) {
        break missingId;
      }

      id = R.id.gros_afficheurs;
      LinearLayout grosAfficheurs = ViewBindings.findChildViewById(rootView, id);
      if (grosAfficheurs == null) {
        break missingId;
      }

      // There is no lookup for the main view. findChildViewById skips rootView itself, so the root
      // carrying this ID is taken directly by casting, which throws ClassCastException if the root
      // is not a FrameLayout.
      FrameLayout mainView = (FrameLayout) rootView;

      id = R.id.menu_dock;
      ImageButton menuDock = ViewBindings.findChildViewById(rootView, id);
      if (menuDock == null) {
        break missingId;
      }

      id = R.id.outil_zoom_echelle;
      TextView outilZoomEchelle = ViewBindings.findChildViewById(rootView, id);
      if (outilZoomEchelle == null) {
        break missingId;
      }

      id = R.id.outil_zoom_label;
      TextView outilZoomLabel = ViewBindings.findChildViewById(rootView, id);
      if (outilZoomLabel == null) {
        break missingId;
      }

      id = R.id.trace_vue_deniv;
      VueDenivLayout traceVueDeniv = ViewBindings.findChildViewById(rootView, id);
      if (traceVueDeniv == null) {
        break missingId;
      }

      id = R.id.zonedock;
      FrameLayout zonedock = ViewBindings.findChildViewById(rootView, id);
      if (zonedock == null) {
        break missingId;
      }

      // rootView is cast again here, but by this point the cast to mainView has already succeeded,
      // so this cast cannot fail.
      return new MainBinding((FrameLayout) rootView, carteView, cloudSync, grosAfficheurs,
          mainView, menuDock, outilZoomEchelle, outilZoomLabel, traceVueDeniv, zonedock);
    }
    // id still holds the last ID assigned before the break, which is the one whose lookup returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
