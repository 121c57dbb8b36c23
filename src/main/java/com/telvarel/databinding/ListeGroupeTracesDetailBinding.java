/*
 * Holds typed references to the views of the liste_groupe_traces_detail layout, whose root is a
 * LinearLayout. A caller either inflates the layout through one of the two inflate overloads,
 * which both end in bind, or hands an already inflated root straight to bind. bind looks up eight
 * child views by id and stops at the first one that is absent by throwing, so a binding is
 * returned only when every field is set. The fields are final, so each one keeps pointing at the
 * same view object for as long as the binding lives.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class ListeGroupeTracesDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView countGroupeTrace;

  @NonNull
  public final ImageButton groupeDeleteTrace;

  @NonNull
  public final ImageButton groupeDetailTrace;

  @NonNull
  public final Button groupeEditTrace;

  @NonNull
  public final ImageButton groupeExportTrace;

  @NonNull
  public final ProgressBar groupeTraceProgress;

  @NonNull
  public final ImageView imageGroupeTrace;

  @NonNull
  public final TextView labelGroupeTrace;

  /**
   * Not a separate child: bind fills this from the root itself, so it and getRoot return the same
   * LinearLayout object.
   */
  @NonNull
  public final LinearLayout listeCategorie;

  private ListeGroupeTracesDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView countGroupeTrace, @NonNull ImageButton groupeDeleteTrace,
      @NonNull ImageButton groupeDetailTrace, @NonNull Button groupeEditTrace,
      @NonNull ImageButton groupeExportTrace, @NonNull ProgressBar groupeTraceProgress,
      @NonNull ImageView imageGroupeTrace, @NonNull TextView labelGroupeTrace,
      @NonNull LinearLayout listeCategorie) {
    this.rootView = rootView;
    this.countGroupeTrace = countGroupeTrace;
    this.groupeDeleteTrace = groupeDeleteTrace;
    this.groupeDetailTrace = groupeDetailTrace;
    this.groupeEditTrace = groupeEditTrace;
    this.groupeExportTrace = groupeExportTrace;
    this.groupeTraceProgress = groupeTraceProgress;
    this.imageGroupeTrace = imageGroupeTrace;
    this.labelGroupeTrace = labelGroupeTrace;
    this.listeCategorie = listeCategorie;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListeGroupeTracesDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent and no attach, the root gets no layout params from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListeGroupeTracesDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for it. Attaching is done
    // by hand just below, so calling with attachToParent true and a null parent fails at addView.
    View root = inflater.inflate(R.layout.liste_groupe_traces_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListeGroupeTracesDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id it is about to look up before the lookup. When a break leaves the
    // block, id therefore names exactly the missing view. For example, if label_groupe_trace is
    // absent, id still holds that id and the exception reports it.
    missingId: {
      id = R.id.count_groupe_trace;
      // findChildViewById searches the views below the root. Its generic result is cast on
      // assignment, so a view with this id but another type throws ClassCastException instead of
      // returning null.
      TextView countGroupeTrace = ViewBindings.findChildViewById(rootView, id);
      if (countGroupeTrace == null) {
        break missingId;
      }

      id = R.id.groupe_delete_trace;
      ImageButton groupeDeleteTrace = ViewBindings.findChildViewById(rootView, id);
      if (groupeDeleteTrace == null) {
        break missingId;
      }

      id = R.id.groupe_detail_trace;
      ImageButton groupeDetailTrace = ViewBindings.findChildViewById(rootView, id);
      if (groupeDetailTrace == null) {
        break missingId;
      }

      id = R.id.groupe_edit_trace;
      Button groupeEditTrace = ViewBindings.findChildViewById(rootView, id);
      if (groupeEditTrace == null) {
        break missingId;
      }

      id = R.id.groupe_export_trace;
      ImageButton groupeExportTrace = ViewBindings.findChildViewById(rootView, id);
      if (groupeExportTrace == null) {
        break missingId;
      }

      id = R.id.groupe_trace_progress;
      ProgressBar groupeTraceProgress = ViewBindings.findChildViewById(rootView, id);
      if (groupeTraceProgress == null) {
        break missingId;
      }

      id = R.id.image_groupe_trace;
      ImageView imageGroupeTrace = ViewBindings.findChildViewById(rootView, id);
      if (imageGroupeTrace == null) {
        break missingId;
      }

      id = R.id.label_groupe_trace;
      TextView labelGroupeTrace = ViewBindings.findChildViewById(rootView, id);
      if (labelGroupeTrace == null) {
        break missingId;
      }

      // This cast runs only after all eight lookups succeed. It throws ClassCastException if the
      // inflated root is not a LinearLayout.
      LinearLayout listeCategorie = (LinearLayout) rootView;

      return new ListeGroupeTracesDetailBinding((LinearLayout) rootView, countGroupeTrace,
          groupeDeleteTrace, groupeDetailTrace, groupeEditTrace, groupeExportTrace,
          groupeTraceProgress, imageGroupeTrace, labelGroupeTrace, listeCategorie);
    }
    // Reached only through a break. getResourceName gives the full resource name, so the message
    // reads like "Missing required view with ID: com.telvarel:id/count_groupe_trace".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
