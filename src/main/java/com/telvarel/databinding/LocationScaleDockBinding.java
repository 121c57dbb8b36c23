/*
 * Binds the location_scale_dock layout, rooted at a ConstraintLayout that holds a text view, a
 * BoutonEchelle with its own text, a DockButton, a LocationButton, a FrameLayout and a nested
 * ConstraintLayout. The inflate overloads inflate the layout, optionally add it to a parent, and
 * then call bind. bind resolves six children by id and throws with the name of the first one
 * missing, so every field of a returned binding is non-null. dock refers to the root itself, while
 * locationScaleDockLayout is a separate view found by id.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.BoutonEchelle;
import com.telvarel.DockButton;
import com.telvarel.LocationButton;
import com.telvarel.R;

public final class LocationScaleDockBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView copyright;

  /**
   * The root ConstraintLayout, the same object getRoot returns. It is not looked up by id.
   */
  @NonNull
  public final ConstraintLayout dock;

  @NonNull
  public final BoutonEchelle echelle;

  @NonNull
  public final TextView echelleText;

  @NonNull
  public final DockButton expandButton;

  /**
   * A second ConstraintLayout, found by id beneath the root, so it is not the same object as dock.
   */
  @NonNull
  public final ConstraintLayout locationScaleDockLayout;

  @NonNull
  public final LocationButton retic;

  @NonNull
  public final FrameLayout scaleLayout;

  private LocationScaleDockBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView copyright, @NonNull ConstraintLayout dock, @NonNull BoutonEchelle echelle,
      @NonNull TextView echelleText, @NonNull DockButton expandButton,
      @NonNull ConstraintLayout locationScaleDockLayout, @NonNull LocationButton retic,
      @NonNull FrameLayout scaleLayout) {
    this.rootView = rootView;
    this.copyright = copyright;
    this.dock = dock;
    this.echelle = echelle;
    this.echelleText = echelleText;
    this.expandButton = expandButton;
    this.locationScaleDockLayout = locationScaleDockLayout;
    this.retic = retic;
    this.scaleLayout = scaleLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LocationScaleDockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LocationScaleDockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false still uses the parent for layout params. The explicit addView
    // below means attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.location_scale_dock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LocationScaleDockBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Before each lookup, id receives the id being searched. After any break it therefore names
    // the view that was absent.
    missingId: {
      id = R.id.copyright;
      TextView copyright = ViewBindings.findChildViewById(rootView, id);
      if (copyright == null) {
        break missingId;
      }

      ConstraintLayout dock = (ConstraintLayout) rootView;

      id = R.id.echelle;
      // The generic lookup is cast to BoutonEchelle on assignment, so a view with this id of
      // another class throws ClassCastException rather than being reported as missing.
      BoutonEchelle echelle = ViewBindings.findChildViewById(rootView, id);
      if (echelle == null) {
        break missingId;
      }

      id = R.id.echelle_text;
      TextView echelleText = ViewBindings.findChildViewById(rootView, id);
      if (echelleText == null) {
        break missingId;
      }

      id = R.id.expandButton;
      DockButton expandButton = ViewBindings.findChildViewById(rootView, id);
      if (expandButton == null) {
        break missingId;
      }

      id = R.id.locationScaleDockLayout;
      // findChildViewById searches only below the root, so this lookup cannot return the root even
      // if both share the id.
      ConstraintLayout locationScaleDockLayout = ViewBindings.findChildViewById(rootView, id);
      if (locationScaleDockLayout == null) {
        break missingId;
      }

      id = R.id.retic;
      LocationButton retic = ViewBindings.findChildViewById(rootView, id);
      if (retic == null) {
        break missingId;
      }

      id = R.id.scaleLayout;
      FrameLayout scaleLayout = ViewBindings.findChildViewById(rootView, id);
      if (scaleLayout == null) {
        break missingId;
      }

      return new LocationScaleDockBinding((ConstraintLayout) rootView, copyright, dock, echelle,
          echelleText, expandButton, locationScaleDockLayout, retic, scaleLayout);
    }
    // For example, if scaleLayout is absent, id still holds that id and the message ends in
    // "com.telvarel:id/scaleLayout".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
