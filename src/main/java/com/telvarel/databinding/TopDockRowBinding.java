/*
 * Binds the top_dock_row layout, rooted in a GridLayout, to typed fields. The fields cover seven
 * DockButton instances, one LocationButton and a notification image view. Either inflate overload
 * inflates the layout and calls bind. bind looks up the eight child ids in a fixed order and fails
 * at the first one missing. dockV2 is not looked up: it is the root layout itself, cast in the
 * middle of the lookup sequence. A successful bind produces an object holding only final
 * references to these views.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.gridlayout.widget.GridLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.DockButton;
import com.telvarel.LocationButton;
import com.telvarel.R;

public final class TopDockRowBinding implements ViewBinding {
  @NonNull
  private final GridLayout rootView;

  @NonNull
  public final DockButton btCompasV2;

  @NonNull
  public final DockButton collapseButton;

  /**
   * The same object as rootView; bind fills both from the one root view.
   */
  @NonNull
  public final GridLayout dockV2;

  @NonNull
  public final DockButton infoV2;

  @NonNull
  public final ImageView notificationBubbleImageView;

  @NonNull
  public final DockButton pageInfoV2;

  @NonNull
  public final DockButton repereRechercheV2;

  /**
   * The one field of type LocationButton rather than DockButton, so the view with retic_v2 must be
   * a LocationButton or a subclass.
   */
  @NonNull
  public final LocationButton reticV2;

  @NonNull
  public final DockButton storeButtonV2;

  /**
   * The parameter order, with dockV2 fourth, must match the argument order in bind.
   */
  private TopDockRowBinding(@NonNull GridLayout rootView, @NonNull DockButton btCompasV2,
      @NonNull DockButton collapseButton, @NonNull GridLayout dockV2, @NonNull DockButton infoV2,
      @NonNull ImageView notificationBubbleImageView, @NonNull DockButton pageInfoV2,
      @NonNull DockButton repereRechercheV2, @NonNull LocationButton reticV2,
      @NonNull DockButton storeButtonV2) {
    this.rootView = rootView;
    this.btCompasV2 = btCompasV2;
    this.collapseButton = collapseButton;
    this.dockV2 = dockV2;
    this.infoV2 = infoV2;
    this.notificationBubbleImageView = notificationBubbleImageView;
    this.pageInfoV2 = pageInfoV2;
    this.repereRechercheV2 = repereRechercheV2;
    this.reticV2 = reticV2;
    this.storeButtonV2 = storeButtonV2;
  }

  @Override
  @NonNull
  public GridLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopDockRowBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopDockRowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Keeping attachToRoot false returns the GridLayout root itself; addView below attaches it, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.top_dock_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopDockRowBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // The lookups stop at the first null and leave its id in id; for example, if info_v2 and
    // retic_v2 are both absent, the message names info_v2 and retic_v2 is never searched.
    missingId: {
      id = R.id.bt_compas_v2;
      DockButton btCompasV2 = ViewBindings.findChildViewById(rootView, id);
      if (btCompasV2 == null) {
        break missingId;
      }

      id = R.id.collapseButton;
      DockButton collapseButton = ViewBindings.findChildViewById(rootView, id);
      if (collapseButton == null) {
        break missingId;
      }

      // Done by cast, not lookup, so id is not updated here and there is no null check; a root
      // that is not a GridLayout throws ClassCastException at this point, after the first two
      // lookups have succeeded.
      GridLayout dockV2 = (GridLayout) rootView;

      id = R.id.info_v2;
      DockButton infoV2 = ViewBindings.findChildViewById(rootView, id);
      if (infoV2 == null) {
        break missingId;
      }

      id = R.id.notificationBubbleImageView;
      ImageView notificationBubbleImageView = ViewBindings.findChildViewById(rootView, id);
      if (notificationBubbleImageView == null) {
        break missingId;
      }

      id = R.id.page_info_v2;
      DockButton pageInfoV2 = ViewBindings.findChildViewById(rootView, id);
      if (pageInfoV2 == null) {
        break missingId;
      }

      id = R.id.repere_recherche_v2;
      DockButton repereRechercheV2 = ViewBindings.findChildViewById(rootView, id);
      if (repereRechercheV2 == null) {
        break missingId;
      }

      id = R.id.retic_v2;
      LocationButton reticV2 = ViewBindings.findChildViewById(rootView, id);
      if (reticV2 == null) {
        break missingId;
      }

      // Last lookup; reaching the return below means all eight children were found.
      id = R.id.storeButtonV2;
      DockButton storeButtonV2 = ViewBindings.findChildViewById(rootView, id);
      if (storeButtonV2 == null) {
        break missingId;
      }

      // rootView is cast again for the root field, so getRoot and dockV2 return the same view.
      return new TopDockRowBinding((GridLayout) rootView, btCompasV2, collapseButton, dockV2,
          infoV2, notificationBubbleImageView, pageInfoV2, repereRechercheV2, reticV2,
          storeButtonV2);
    }
    // Runs only after a break; the cast for dockV2 does not set id, so id always names a lookup
    // that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
