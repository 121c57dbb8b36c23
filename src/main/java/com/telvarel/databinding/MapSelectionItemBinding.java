/*
 * Turns the map_selection_item layout into a holder for its views. inflate builds the view tree
 * and passes its root to bind, which finds the radio button and the text view below that root. The
 * ConstraintLayout root is kept twice, as rootView for getRoot and as mapSelectionView. bind
 * either fills every field or throws a NullPointerException that names the first id it could not
 * find.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class MapSelectionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RadioButton mapSelectionRadioButton;

  @NonNull
  public final TextView mapSelectionTextView;

  @NonNull
  public final ConstraintLayout mapSelectionView;

  private MapSelectionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull RadioButton mapSelectionRadioButton, @NonNull TextView mapSelectionTextView,
      @NonNull ConstraintLayout mapSelectionView) {
    this.rootView = rootView;
    this.mapSelectionRadioButton = mapSelectionRadioButton;
    this.mapSelectionTextView = mapSelectionTextView;
    this.mapSelectionView = mapSelectionView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MapSelectionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MapSelectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so this call returns the layout's own root. A given parent
    // only supplies layout params, and the root is added to it by hand below.
    View root = inflater.inflate(R.layout.map_selection_item, parent, false);
    if (attachToParent) {
      // If attachToParent is true and parent is null, this line throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MapSelectionItemBinding bind(@NonNull View rootView) {
    // Leaves the block with id set to the first missing view.
    int id;
    missingId: {
      id = R.id.mapSelectionRadioButton;
      RadioButton mapSelectionRadioButton = ViewBindings.findChildViewById(rootView, id);
      if (mapSelectionRadioButton == null) {
        break missingId;
      }

      id = R.id.mapSelectionTextView;
      TextView mapSelectionTextView = ViewBindings.findChildViewById(rootView, id);
      if (mapSelectionTextView == null) {
        break missingId;
      }

      // This is not a lookup: the root itself is cast, so a root of another type throws
      // ClassCastException rather than the missing-view error.
      ConstraintLayout mapSelectionView = (ConstraintLayout) rootView;

      return new MapSelectionItemBinding((ConstraintLayout) rootView, mapSelectionRadioButton,
          mapSelectionTextView, mapSelectionView);
    }
    // This line is reached only through a break; it turns the numeric id into its resource name
    // for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
