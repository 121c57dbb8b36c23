/*
 * Binds the splashscreen layout to typed fields for its ConstraintLayout root and one image view.
 * The inflate overloads inflate the layout and call bind. bind looks up imageView by id and throws
 * with its resource name if it is absent.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

/**
 * Holds the splashscreen views; telvarelSplash is the root ConstraintLayout itself.
 */
public final class SplashscreenBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Typed as AppCompatImageView, so the view with this id must be that type or a subclass.
   */
  @NonNull
  public final AppCompatImageView imageView;

  @NonNull
  public final ConstraintLayout telvarelSplash;

  /**
   * Private; bind passes the root twice, once for rootView and once for telvarelSplash.
   */
  private SplashscreenBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imageView, @NonNull ConstraintLayout telvarelSplash) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.telvarelSplash = telvarelSplash;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashscreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashscreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false; a given parent supplies layout params, and attachToParent true
    // requires that parent to be non-null.
    View root = inflater.inflate(R.layout.splashscreen, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashscreenBinding bind(@NonNull View rootView) {
    // The id being looked up is kept so a missing view can be named in the exception.
    int id;
    missingId: {
      // imageView is the only lookup, so any exception from this block names imageView.
      id = R.id.imageView;
      AppCompatImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // telvarelSplash and rootView are the same object, cast once for each field.
      ConstraintLayout telvarelSplash = (ConstraintLayout) rootView;

      // A root that is not a ConstraintLayout fails the casts with a ClassCastException before
      // construction.
      return new SplashscreenBinding((ConstraintLayout) rootView, imageView, telvarelSplash);
    }
    // Reached only when the imageView lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
