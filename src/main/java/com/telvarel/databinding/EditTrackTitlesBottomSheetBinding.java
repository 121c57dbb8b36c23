/*
 * Binds the edit_track_titles_bottom_sheet layout: a ConstraintLayout root with cancel and OK
 * buttons and two text input layouts, each paired with an edit text, one for the title and one for
 * the subtitle. inflate creates the view tree and passes it to bind. bind looks up the six
 * required children in a fixed order and either builds the binding or throws, naming the first one
 * not found. Nothing is stored except the references taken in bind.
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

public final class EditTrackTitlesBottomSheetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button editTrackTitlesCancelButton;

  @NonNull
  public final Button editTrackTitlesOkButton;

  /**
   * The fields keep the ids as written in the layout, so textInputLayout and textInputLayout2 are
   * told apart only by their ids.
   */
  @NonNull
  public final TextInputLayout textInputLayout;

  @NonNull
  public final TextInputLayout textInputLayout2;

  @NonNull
  public final TextInputEditText trackSubtitleEditText;

  @NonNull
  public final TextInputEditText trackTitleEditText;

  private EditTrackTitlesBottomSheetBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button editTrackTitlesCancelButton, @NonNull Button editTrackTitlesOkButton,
      @NonNull TextInputLayout textInputLayout, @NonNull TextInputLayout textInputLayout2,
      @NonNull TextInputEditText trackSubtitleEditText,
      @NonNull TextInputEditText trackTitleEditText) {
    this.rootView = rootView;
    this.editTrackTitlesCancelButton = editTrackTitlesCancelButton;
    this.editTrackTitlesOkButton = editTrackTitlesOkButton;
    this.textInputLayout = textInputLayout;
    this.textInputLayout2 = textInputLayout2;
    this.trackSubtitleEditText = trackSubtitleEditText;
    this.trackTitleEditText = trackTitleEditText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static EditTrackTitlesBottomSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static EditTrackTitlesBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view this layout's root; parent, when given, only supplies layout
    // parameters.
    View root = inflater.inflate(R.layout.edit_track_titles_bottom_sheet, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, since parent is used here without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static EditTrackTitlesBottomSheetBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // id is reassigned before each lookup, so at a break it always identifies the view that was
    // just found missing.
    missingId: {
      id = R.id.editTrackTitlesCancelButton;
      Button editTrackTitlesCancelButton = ViewBindings.findChildViewById(rootView, id);
      if (editTrackTitlesCancelButton == null) {
        break missingId;
      }

      id = R.id.editTrackTitlesOkButton;
      Button editTrackTitlesOkButton = ViewBindings.findChildViewById(rootView, id);
      if (editTrackTitlesOkButton == null) {
        break missingId;
      }

      // The order of these checks decides which id is reported: if both textInputLayout and
      // trackTitleEditText are missing, only textInputLayout appears in the message.
      id = R.id.textInputLayout;
      TextInputLayout textInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout == null) {
        break missingId;
      }

      id = R.id.textInputLayout2;
      TextInputLayout textInputLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (textInputLayout2 == null) {
        break missingId;
      }

      // The subtitle id uses underscores while its neighbours use camel case; each lookup must use
      // the id exactly as the layout declares it.
      id = R.id.track_subtitle_edit_text;
      TextInputEditText trackSubtitleEditText = ViewBindings.findChildViewById(rootView, id);
      if (trackSubtitleEditText == null) {
        break missingId;
      }

      id = R.id.trackTitleEditText;
      TextInputEditText trackTitleEditText = ViewBindings.findChildViewById(rootView, id);
      if (trackTitleEditText == null) {
        break missingId;
      }

      // The root is cast after the lookups, so a missing child is reported before a root of the
      // wrong type would throw ClassCastException.
      return new EditTrackTitlesBottomSheetBinding((ConstraintLayout) rootView,
          editTrackTitlesCancelButton, editTrackTitlesOkButton, textInputLayout, textInputLayout2,
          trackSubtitleEditText, trackTitleEditText);
    }
    // Reached only by a break. getResourceName gives a package:id/entry name, so a missing
    // trackTitleEditText yields a message ending in id/trackTitleEditText.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
