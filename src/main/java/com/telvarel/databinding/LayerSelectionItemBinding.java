/*
 * Wraps the layer_selection_item layout: a ConstraintLayout root holding a CheckBox and a
 * TextView. bind checks the CheckBox and then the TextView, and fills layerSelectionView with the
 * root itself, so it and rootView are one object. A missing child ends in a NullPointerException
 * naming its id, and a root of another type ends in a ClassCastException.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class LayerSelectionItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox layerSelectionCheckBox;

  @NonNull
  public final TextView layerSelectionTextView;

  /**
   * The same object as rootView: bind assigns the cast root to both.
   */
  @NonNull
  public final ConstraintLayout layerSelectionView;

  private LayerSelectionItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull CheckBox layerSelectionCheckBox, @NonNull TextView layerSelectionTextView,
      @NonNull ConstraintLayout layerSelectionView) {
    this.rootView = rootView;
    this.layerSelectionCheckBox = layerSelectionCheckBox;
    this.layerSelectionTextView = layerSelectionTextView;
    this.layerSelectionView = layerSelectionView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayerSelectionItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayerSelectionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the item root, which bind needs. The parent still
    // supplies layout params.
    View root = inflater.inflate(R.layout.layer_selection_item, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayerSelectionItemBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception below, with its id.
    int id;
    missingId: {
      // Looked up first, so if both children are missing, layerSelectionCheckBox is the id
      // reported.
      id = R.id.layerSelectionCheckBox;
      CheckBox layerSelectionCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (layerSelectionCheckBox == null) {
        break missingId;
      }

      id = R.id.layerSelectionTextView;
      TextView layerSelectionTextView = ViewBindings.findChildViewById(rootView, id);
      if (layerSelectionTextView == null) {
        break missingId;
      }

      // The root is cast only after both children have been found, so missing children are
      // reported before a wrong root type can throw.
      ConstraintLayout layerSelectionView = (ConstraintLayout) rootView;

      // Casts the same root again for rootView, so rootView and layerSelectionView hold the same
      // reference.
      return new LayerSelectionItemBinding((ConstraintLayout) rootView, layerSelectionCheckBox,
          layerSelectionTextView, layerSelectionView);
    }
    // Converts the failing id into a name such as com.telvarel:id/layerSelectionCheckBox for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
