/*
 * Gives typed access to the seven DockButtons of the edit_track_dock layout and to its
 * LinearLayout root, which is also exposed as dockTraceEdit. The inflate methods inflate the
 * layout detached and optionally add it to a parent, then call bind. bind casts the root first and
 * then looks up each button in a fixed order. The object is built only when every button is
 * present; otherwise a NullPointerException names the first id that was not found.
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

public final class EditTrackDockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The same object as rootView, taken by a cast in bind rather than by a lookup.
   */
  @NonNull
  public final LinearLayout dockTraceEdit;

  @NonNull
  public final DockButton traceEditAdd;

  @NonNull
  public final DockButton traceEditCone;

  @NonNull
  public final DockButton traceEditCorbeille;

  @NonNull
  public final DockButton traceEditForward;

  @NonNull
  public final DockButton traceEditQuitter;

  @NonNull
  public final DockButton traceEditRewind;

  @NonNull
  public final DockButton traceEditSplitSeg;

  private EditTrackDockBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout dockTraceEdit, @NonNull DockButton traceEditAdd,
      @NonNull DockButton traceEditCone, @NonNull DockButton traceEditCorbeille,
      @NonNull DockButton traceEditForward, @NonNull DockButton traceEditQuitter,
      @NonNull DockButton traceEditRewind, @NonNull DockButton traceEditSplitSeg) {
    this.rootView = rootView;
    this.dockTraceEdit = dockTraceEdit;
    this.traceEditAdd = traceEditAdd;
    this.traceEditCone = traceEditCone;
    this.traceEditCorbeille = traceEditCorbeille;
    this.traceEditForward = traceEditForward;
    this.traceEditQuitter = traceEditQuitter;
    this.traceEditRewind = traceEditRewind;
    this.traceEditSplitSeg = traceEditSplitSeg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTrackDockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditTrackDockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's root instead of the parent, which is
    // what bind expects.
    View root = inflater.inflate(R.layout.edit_track_dock, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, because it is used here without a
      // check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTrackDockBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    missingId: {
      // Because the cast comes before any lookup, a root of the wrong type fails with
      // ClassCastException before any button is checked.
      LinearLayout dockTraceEdit = (LinearLayout) rootView;

      // Lookups run in declaration order, and the first null ends the search; with both
      // trace_edit_add and trace_edit_cone absent, only trace_edit_add is reported.
      id = R.id.trace_edit_add;
      DockButton traceEditAdd = ViewBindings.findChildViewById(rootView, id);
      if (traceEditAdd == null) {
        break missingId;
      }

      id = R.id.trace_edit_cone;
      DockButton traceEditCone = ViewBindings.findChildViewById(rootView, id);
      if (traceEditCone == null) {
        break missingId;
      }

      id = R.id.trace_edit_corbeille;
      DockButton traceEditCorbeille = ViewBindings.findChildViewById(rootView, id);
      if (traceEditCorbeille == null) {
        break missingId;
      }

      id = R.id.trace_edit_forward;
      DockButton traceEditForward = ViewBindings.findChildViewById(rootView, id);
      if (traceEditForward == null) {
        break missingId;
      }

      id = R.id.trace_edit_quitter;
      DockButton traceEditQuitter = ViewBindings.findChildViewById(rootView, id);
      if (traceEditQuitter == null) {
        break missingId;
      }

      id = R.id.trace_edit_rewind;
      DockButton traceEditRewind = ViewBindings.findChildViewById(rootView, id);
      if (traceEditRewind == null) {
        break missingId;
      }

      id = R.id.trace_edit_split_seg;
      // This is the last required view; passing this check is the only way to reach the
      // constructor.
      DockButton traceEditSplitSeg = ViewBindings.findChildViewById(rootView, id);
      if (traceEditSplitSeg == null) {
        break missingId;
      }

      return new EditTrackDockBinding((LinearLayout) rootView, dockTraceEdit, traceEditAdd,
          traceEditCone, traceEditCorbeille, traceEditForward, traceEditQuitter, traceEditRewind,
          traceEditSplitSeg);
    }
    // Reached only through a break, with id holding the failed lookup's id; getResourceName turns
    // that id into a package:id/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
