/*
 * Binds the selection_repertoire_export layout to typed fields. The layout has a FrameLayout root,
 * two radio buttons, a radio group, a filename field and two buttons. Either inflate overload
 * inflates the layout and passes the root to bind. bind looks up the six child views by id and
 * builds the object only when every one is found. Otherwise it throws, naming the first missing
 * id. The object keeps no state beyond these final view references.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class SelectionRepertoireExportBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final RadioButton androidDownload;

  @NonNull
  public final Button dirSelectCancel;

  @NonNull
  public final Button dirSelectOk;

  @NonNull
  public final RadioGroup directorySelect;

  @NonNull
  public final EditText filename;

  @NonNull
  public final RadioButton telvarelData;

  /**
   * Private, so instances come only from bind, which passes a found view for every argument; this
   * is what keeps the final fields non-null.
   */
  private SelectionRepertoireExportBinding(@NonNull FrameLayout rootView,
      @NonNull RadioButton androidDownload, @NonNull Button dirSelectCancel,
      @NonNull Button dirSelectOk, @NonNull RadioGroup directorySelect,
      @NonNull EditText filename, @NonNull RadioButton telvarelData) {
    this.rootView = rootView;
    this.androidDownload = androidDownload;
    this.dirSelectCancel = dirSelectCancel;
    this.dirSelectOk = dirSelectOk;
    this.directorySelect = directorySelect;
    this.filename = filename;
    this.telvarelData = telvarelData;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SelectionRepertoireExportBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a container and is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SelectionRepertoireExportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, and
    // attachToRoot stays false so the returned view is the layout root itself; attaching is left
    // to the branch below, so attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.selection_repertoire_export, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SelectionRepertoireExportBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    // Each lookup sets id before searching and breaks out of this block on a miss, so after the
    // block id holds the first missing view in this order; for example, if android_download is
    // found but dir_select_cancel is not, the message names dir_select_cancel and later ids are
    // never checked.
    missingId: {
      id = R.id.android_download;
      RadioButton androidDownload = ViewBindings.findChildViewById(rootView, id);
      if (androidDownload == null) {
        break missingId;
      }

      id = R.id.dir_select_cancel;
      Button dirSelectCancel = ViewBindings.findChildViewById(rootView, id);
      if (dirSelectCancel == null) {
        break missingId;
      }

      id = R.id.dir_select_ok;
      Button dirSelectOk = ViewBindings.findChildViewById(rootView, id);
      if (dirSelectOk == null) {
        break missingId;
      }

      id = R.id.directory_select;
      RadioGroup directorySelect = ViewBindings.findChildViewById(rootView, id);
      if (directorySelect == null) {
        break missingId;
      }

      id = R.id.filename;
      EditText filename = ViewBindings.findChildViewById(rootView, id);
      if (filename == null) {
        break missingId;
      }

      id = R.id.telvarel_data;
      RadioButton telvarelData = ViewBindings.findChildViewById(rootView, id);
      if (telvarelData == null) {
        break missingId;
      }

      // The cast requires the layout root to be a FrameLayout; any other root type fails here with
      // a ClassCastException.
      return new SelectionRepertoireExportBinding((FrameLayout) rootView, androidDownload,
          dirSelectCancel, dirSelectOk, directorySelect, filename, telvarelData);
    }
    // Reached only through a break; getResourceName turns the numeric id into its full resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
