/*
 * Binds the poi_dock layout, keeping typed references to its root LinearLayout, seven DockButton
 * children and one ProgressBar. Both inflate overloads inflate the layout and pass its root to
 * bind. bind looks up each required child by id in a fixed order and builds the instance only when
 * every lookup succeeds; otherwise it throws, naming the first id it could not find. Callers then
 * use the public final fields to reach the views and getRoot to place the tree on screen.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.DockButton;
import com.telvarel.R;

public final class PoiDockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final DockButton activeBalise;

  @NonNull
  public final LinearLayout dockReperes;

  @NonNull
  public final DockButton repereBalisePos;

  @NonNull
  public final DockButton repereCamera;

  @NonNull
  public final DockButton repereListes;

  @NonNull
  public final ProgressBar repereListesProgress;

  @NonNull
  public final DockButton repereManuel;

  @NonNull
  public final DockButton reperePos;

  @NonNull
  public final DockButton repereQuitter;

  /**
   * The constructor is private, so bind is the only way to create an instance, and it runs only
   * after every lookup has returned a non-null view.
   */
  private PoiDockBinding(@NonNull LinearLayout rootView, @NonNull DockButton activeBalise,
      @NonNull LinearLayout dockReperes, @NonNull DockButton repereBalisePos,
      @NonNull DockButton repereCamera, @NonNull DockButton repereListes,
      @NonNull ProgressBar repereListesProgress, @NonNull DockButton repereManuel,
      @NonNull DockButton reperePos, @NonNull DockButton repereQuitter) {
    this.rootView = rootView;
    this.activeBalise = activeBalise;
    this.dockReperes = dockReperes;
    this.repereBalisePos = repereBalisePos;
    this.repereCamera = repereCamera;
    this.repereListes = repereListes;
    this.repereListesProgress = repereListesProgress;
    this.repereManuel = repereManuel;
    this.reperePos = reperePos;
    this.repereQuitter = repereQuitter;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PoiDockBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates with no parent, so the root gets no layout params from a container
    // and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PoiDockBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Passing false makes the inflater use parent only for layout params; attaching happens below.
    // With attachToParent true and a null parent, addView throws NullPointerException.
    View root = inflater.inflate(R.layout.poi_dock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PoiDockBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    // id always holds the last id tried, so after a break it names the first missing view. For
    // example, if repere_camera is absent, the lookups for active_balise and repere_balise_pos
    // succeed, the camera lookup returns null, and id is left at R.id.repere_camera.
    missingId: {
      id = R.id.active_balise;
      DockButton activeBalise = ViewBindings.findChildViewById(rootView, id);
      if (activeBalise == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the inflated root is not a LinearLayout, so the
      // remaining lookups never run.
      LinearLayout dockReperes = (LinearLayout) rootView;

      id = R.id.repere_balise_pos;
      DockButton repereBalisePos = ViewBindings.findChildViewById(rootView, id);
      if (repereBalisePos == null) {
        break missingId;
      }

      id = R.id.repere_camera;
      DockButton repereCamera = ViewBindings.findChildViewById(rootView, id);
      if (repereCamera == null) {
        break missingId;
      }

      id = R.id.repere_listes;
      DockButton repereListes = ViewBindings.findChildViewById(rootView, id);
      if (repereListes == null) {
        break missingId;
      }

      id = R.id.repere_listes_progress;
      ProgressBar repereListesProgress = ViewBindings.findChildViewById(rootView, id);
      if (repereListesProgress == null) {
        break missingId;
      }

      id = R.id.repere_manuel;
      DockButton repereManuel = ViewBindings.findChildViewById(rootView, id);
      if (repereManuel == null) {
        break missingId;
      }

      id = R.id.repere_pos;
      DockButton reperePos = ViewBindings.findChildViewById(rootView, id);
      if (reperePos == null) {
        break missingId;
      }

      id = R.id.repere_quitter;
      DockButton repereQuitter = ViewBindings.findChildViewById(rootView, id);
      if (repereQuitter == null) {
        break missingId;
      }

      return new PoiDockBinding((LinearLayout) rootView, activeBalise, dockReperes,
          repereBalisePos, repereCamera, repereListes, repereListesProgress, repereManuel,
          reperePos, repereQuitter);
    }
    // getResourceName turns the numeric id into its full resource name for the message. It throws
    // Resources.NotFoundException if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
