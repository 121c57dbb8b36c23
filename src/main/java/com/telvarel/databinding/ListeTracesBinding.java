/*
 * Binds the liste_traces layout, whose LinearLayout root holds three image buttons for go-to,
 * details and selection, one image, two text views and a visibility button. Inflation goes through
 * the inflate overloads, which always call bind. bind can also be used directly on a root that was
 * inflated elsewhere. Lookups run in a fixed order, and the first absent id ends bind with an
 * exception naming that id. No binding is returned with a missing view. listeCategorie is the root
 * cast to LinearLayout, not a child.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class ListeTracesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton bgotoTrace;

  @NonNull
  public final ImageView imageTrace;

  @NonNull
  public final ImageButton infosDetailTrace;

  /**
   * Points at the root view, so it is identical to what getRoot returns.
   */
  @NonNull
  public final LinearLayout listeCategorie;

  @NonNull
  public final ImageButton selectTrace;

  @NonNull
  public final TextView sousTitreTrace;

  @NonNull
  public final TextView titreTrace;

  @NonNull
  public final ImageButton visibleTrace;

  private ListeTracesBinding(@NonNull LinearLayout rootView, @NonNull ImageButton bgotoTrace,
      @NonNull ImageView imageTrace, @NonNull ImageButton infosDetailTrace,
      @NonNull LinearLayout listeCategorie, @NonNull ImageButton selectTrace,
      @NonNull TextView sousTitreTrace, @NonNull TextView titreTrace,
      @NonNull ImageButton visibleTrace) {
    this.rootView = rootView;
    this.bgotoTrace = bgotoTrace;
    this.imageTrace = imageTrace;
    this.infosDetailTrace = infosDetailTrace;
    this.listeCategorie = listeCategorie;
    this.selectTrace = selectTrace;
    this.sousTitreTrace = sousTitreTrace;
    this.titreTrace = titreTrace;
    this.visibleTrace = visibleTrace;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListeTracesBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and attachToParent false, so nothing is attached and no parent
    // layout params apply.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListeTracesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not forwarded to the inflater. The root is added to the parent just below,
    // so a null parent with attachToParent true throws there.
    View root = inflater.inflate(R.layout.liste_traces, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListeTracesBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block exits either through return with a complete binding or through break.
    // After a break, id holds the last id that was tried, which is the missing one.
    missingId: {
      id = R.id.bgoto_trace;
      ImageButton bgotoTrace = ViewBindings.findChildViewById(rootView, id);
      if (bgotoTrace == null) {
        break missingId;
      }

      id = R.id.image_trace;
      // Typed as ImageView, unlike the ImageButton fields, so any ImageView with this id satisfies
      // the lookup. An unrelated view type throws ClassCastException on assignment.
      ImageView imageTrace = ViewBindings.findChildViewById(rootView, id);
      if (imageTrace == null) {
        break missingId;
      }

      id = R.id.infos_detail_trace;
      ImageButton infosDetailTrace = ViewBindings.findChildViewById(rootView, id);
      if (infosDetailTrace == null) {
        break missingId;
      }

      // Casting the root does not change id. A non-LinearLayout root throws ClassCastException
      // here, after the first three lookups have already succeeded.
      LinearLayout listeCategorie = (LinearLayout) rootView;

      id = R.id.select_trace;
      ImageButton selectTrace = ViewBindings.findChildViewById(rootView, id);
      if (selectTrace == null) {
        break missingId;
      }

      id = R.id.sous_titre_trace;
      TextView sousTitreTrace = ViewBindings.findChildViewById(rootView, id);
      if (sousTitreTrace == null) {
        break missingId;
      }

      id = R.id.titre_trace;
      TextView titreTrace = ViewBindings.findChildViewById(rootView, id);
      if (titreTrace == null) {
        break missingId;
      }

      id = R.id.visible_trace;
      ImageButton visibleTrace = ViewBindings.findChildViewById(rootView, id);
      if (visibleTrace == null) {
        break missingId;
      }

      return new ListeTracesBinding((LinearLayout) rootView, bgotoTrace, imageTrace,
          infosDetailTrace, listeCategorie, selectTrace, sousTitreTrace, titreTrace,
          visibleTrace);
    }
    // Only a break reaches this point. For example, a missing visible_trace yields "Missing
    // required view with ID: com.telvarel:id/visible_trace".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
