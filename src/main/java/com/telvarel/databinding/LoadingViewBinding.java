/*
 * Binds the loading_view layout, whose root is a MotionLayout holding an image and a guideline
 * view. Both inflate paths end in bind. bind requires both children, throws with the missing id
 * otherwise, and then exposes the root a second time as loadingMotionLayout.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class LoadingViewBinding implements ViewBinding {
  @NonNull
  private final MotionLayout rootView;

  /**
   * Declared as plain View, so the lookup accepts a view of any class with this id.
   */
  @NonNull
  public final View loadingArrowGuidelineView;

  @NonNull
  public final ImageView loadingArrowImageView;

  @NonNull
  public final MotionLayout loadingMotionLayout;

  private LoadingViewBinding(@NonNull MotionLayout rootView,
      @NonNull View loadingArrowGuidelineView, @NonNull ImageView loadingArrowImageView,
      @NonNull MotionLayout loadingMotionLayout) {
    this.rootView = rootView;
    this.loadingArrowGuidelineView = loadingArrowGuidelineView;
    this.loadingArrowImageView = loadingArrowImageView;
    this.loadingMotionLayout = loadingMotionLayout;
  }

  @Override
  @NonNull
  public MotionLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoadingViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent lends its layout params to the inflated root. Attachment is done by hand, so a
    // null parent with attachToParent true throws at addView.
    View root = inflater.inflate(R.layout.loading_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoadingViewBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is updated before each of the two lookups so that a break leaves it on the missing one.
    missingId: {
      id = R.id.loadingArrowGuidelineView;
      View loadingArrowGuidelineView = ViewBindings.findChildViewById(rootView, id);
      if (loadingArrowGuidelineView == null) {
        break missingId;
      }

      id = R.id.loadingArrowImageView;
      ImageView loadingArrowImageView = ViewBindings.findChildViewById(rootView, id);
      if (loadingArrowImageView == null) {
        break missingId;
      }

      // The root cast happens only after both lookups succeed. It throws ClassCastException if the
      // layout root is not a MotionLayout.
      MotionLayout loadingMotionLayout = (MotionLayout) rootView;

      return new LoadingViewBinding((MotionLayout) rootView, loadingArrowGuidelineView,
          loadingArrowImageView, loadingMotionLayout);
    }
    // Reached after a break. For example, a missing arrow image gives "Missing required view with
    // ID: com.telvarel:id/loadingArrowImageView".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
