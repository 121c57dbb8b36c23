/*
 * Binds the edit_track_notes_bottom_sheet layout: a ConstraintLayout root holding cancel and OK
 * buttons, and a text input layout with its edit text. The inflate methods create the root and
 * pass it to bind. bind requires all four children and throws when one is missing, so every field
 * of a returned instance is set.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telvarel.R;

public final class EditTrackNotesBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button editTrackNotesCancelButton;

  @NonNull
  public final Button editTrackNotesOkButton;

  @NonNull
  public final TextInputEditText trackNotesEditText;

  @NonNull
  public final TextInputLayout trackNotesInputLayout;

  private EditTrackNotesBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button editTrackNotesCancelButton, @NonNull Button editTrackNotesOkButton,
      @NonNull TextInputEditText trackNotesEditText,
      @NonNull TextInputLayout trackNotesInputLayout) {
    this.rootView = rootView;
    this.editTrackNotesCancelButton = editTrackNotesCancelButton;
    this.editTrackNotesOkButton = editTrackNotesOkButton;
    this.trackNotesEditText = trackNotesEditText;
    this.trackNotesInputLayout = trackNotesInputLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTrackNotesBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditTrackNotesBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach fixed to false, the inflater returns this layout's root, not the parent, and
    // parent only shapes the layout parameters.
    View root = inflater.inflate(R.layout.edit_track_notes_bottom_sheet, parent, false);
    if (attachToParent) {
      // Calling this with attachToParent true and a null parent fails here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTrackNotesBottomSheetBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Breaking out of this block skips the constructor call, so the code after the block runs only
    // when a lookup returned null.
    missingId: {
      id = R.id.editTrackNotesCancelButton;
      Button editTrackNotesCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (editTrackNotesCancelButton == null) {
        break missingId;
      }

      id = R.id.editTrackNotesOkButton;
      Button editTrackNotesOkButton = ViewBindings.findChildViewById(rootView, id);
      if (editTrackNotesOkButton == null) {
        break missingId;
      }

      id = R.id.trackNotesEditText;
      TextInputEditText trackNotesEditText = ViewBindings.findChildViewById(rootView, id);
      if (trackNotesEditText == null) {
        break missingId;
      }

      // Both the edit text and its layout are looked up by their own ids, so each must be present
      // for bind to succeed.
      id = R.id.trackNotesInputLayout;
      TextInputLayout trackNotesInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (trackNotesInputLayout == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed, so a missing child is reported
      // before a root of the wrong type would raise ClassCastException.
      return new EditTrackNotesBottomSheetBinding((ConstraintLayout) rootView,
          editTrackNotesCancelButton, editTrackNotesOkButton, trackNotesEditText,
          trackNotesInputLayout);
    }
    // For example, if the OK button is absent, id still equals R.id.editTrackNotesOkButton, and
    // the message names it; the edit text and its layout are not checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
