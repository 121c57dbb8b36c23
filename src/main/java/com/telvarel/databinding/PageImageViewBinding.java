/*
 * Wraps an inflated page_image_view layout so callers get typed references to its root FrameLayout
 * and its MyScrollViewImage child. Either inflate path builds the view tree and hands it to bind.
 * bind resolves the child by id, throws if it is absent, and otherwise builds the immutable
 * holder.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.MyScrollViewImage;
import com.telvarel.R;

public final class PageImageViewBinding implements ViewBinding {

  @NonNull

  private final FrameLayout rootView;

  @NonNull

  public final MyScrollViewImage imageView;

  @NonNull

  public final FrameLayout pageMainView;

  private PageImageViewBinding(@NonNull FrameLayout rootView, @NonNull MyScrollViewImage imageView,
      @NonNull FrameLayout pageMainView) {

    this.rootView = rootView;

    this.imageView = imageView;

    this.pageMainView = pageMainView;

  }

  @Override

  @NonNull

  public FrameLayout getRoot() {

    return rootView;

  }

  @NonNull

  public static PageImageViewBinding inflate(@NonNull LayoutInflater inflater) {

    return inflate(inflater, null, false);

  }

  @NonNull

  public static PageImageViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent,
      boolean attachToParent) {

    // Passing parent while forcing attachToRoot to false lets the inflater build layout parameters
    // from the parent without adding the view to it. Attaching happens below only on request, so
    // parent must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.page_image_view, parent, false);

    if (attachToParent) {

      parent.addView(root);

    }

    return bind(root);

  }

  @NonNull

  public static PageImageViewBinding bind(@NonNull View rootView) {

    // The body of this method is generated in a way you would not otherwise write.

    int id;

    missingId: {

      id = R.id.image_view;

      MyScrollViewImage imageView = ViewBindings.findChildViewById(rootView, id);

      if (imageView == null) {

        break missingId;

      }

      // The root itself is bound as pageMainView, so both fields hold the same FrameLayout. A root
      // that is not a FrameLayout throws ClassCastException at this cast.
      FrameLayout pageMainView = (FrameLayout) rootView;

      return new PageImageViewBinding((FrameLayout) rootView, imageView, pageMainView);

    }

    String missingId = rootView.getResources().getResourceName(id);

    throw new NullPointerException("Missing required view with ID: ".concat(missingId));

  }

}
