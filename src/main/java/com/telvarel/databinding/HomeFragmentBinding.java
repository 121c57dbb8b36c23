/*
 * Wraps the home_fragment layout and turns its fourteen required children into typed final fields,
 * so callers never look views up again. inflate builds the view tree and passes its root to bind.
 * bind checks each child in a fixed order, then either constructs the binding or throws, naming
 * the first id it could not find. The root stays private behind getRoot, and the separator child
 * is stored as its own nested binding rather than as a raw view.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.login.widget.LoginButton;
import com.google.android.material.button.MaterialButton;
import com.telvarel.R;

public final class HomeFragmentBinding implements ViewBinding {
  /**
   * This is the layout's outermost view. bind casts the given root to ScrollView, so a layout
   * whose root is another type fails at that cast with a ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout accountNoveltyWarning;

  @NonNull
  public final View arrowHorizontalGuidelineView;

  @NonNull
  public final ImageView homeArrowView;

  @NonNull
  public final ImageView homeBackgroundView;

  @NonNull
  public final MaterialButton homeCustomFacebookButton;

  @NonNull
  public final LoginButton homeFacebookButton;

  @NonNull
  public final MotionLayout homeMotionLayout;

  @NonNull
  public final MaterialButton homeOpenLoginButton;

  @NonNull
  public final MaterialButton homeOpenSignupButton;

  /**
   * Holds the binding that bind builds from the separator view, so code reaches the separator
   * through that object instead of through a plain View.
   */
  @NonNull
  public final SignupSigninSeparatorBinding homeSignupSignInSeparatorView;

  @NonNull
  public final TextView homeSkipButton;

  @NonNull
  public final TextView homeTaglineTextView;

  @NonNull
  public final ImageView telvarelLogoImageView;

  @NonNull
  public final AppCompatTextView telvarelTagSublineTextView;

  /**
   * Private, so every instance comes from bind, which only calls it after all lookups have
   * succeeded.
   */
  private HomeFragmentBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout accountNoveltyWarning,
      @NonNull View arrowHorizontalGuidelineView, @NonNull ImageView homeArrowView,
      @NonNull ImageView homeBackgroundView, @NonNull MaterialButton homeCustomFacebookButton,
      @NonNull LoginButton homeFacebookButton, @NonNull MotionLayout homeMotionLayout,
      @NonNull MaterialButton homeOpenLoginButton, @NonNull MaterialButton homeOpenSignupButton,
      @NonNull SignupSigninSeparatorBinding homeSignupSignInSeparatorView,
      @NonNull TextView homeSkipButton, @NonNull TextView homeTaglineTextView,
      @NonNull ImageView telvarelLogoImageView,
      @NonNull AppCompatTextView telvarelTagSublineTextView) {
    this.rootView = rootView;
    this.accountNoveltyWarning = accountNoveltyWarning;
    this.arrowHorizontalGuidelineView = arrowHorizontalGuidelineView;
    this.homeArrowView = homeArrowView;
    this.homeBackgroundView = homeBackgroundView;
    this.homeCustomFacebookButton = homeCustomFacebookButton;
    this.homeFacebookButton = homeFacebookButton;
    this.homeMotionLayout = homeMotionLayout;
    this.homeOpenLoginButton = homeOpenLoginButton;
    this.homeOpenSignupButton = homeOpenSignupButton;
    this.homeSignupSignInSeparatorView = homeSignupSignInSeparatorView;
    this.homeSkipButton = homeSkipButton;
    this.homeTaglineTextView = homeTaglineTextView;
    this.telvarelLogoImageView = telvarelLogoImageView;
    this.telvarelTagSublineTextView = telvarelTagSublineTextView;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout params from, so the root's own
    // layout_ attributes are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is passed as false so that inflate returns the layout's own root rather than
    // the parent, and bind needs that root. The parent is still used to build layout params, and
    // attaching happens by hand below.
    View root = inflater.inflate(R.layout.home_fragment, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must not be null, because addView is called on it
      // here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeFragmentBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception below, with its id.
    int id;
    // Each failed lookup breaks out of this labelled block and skips the constructor call. The
    // success path returns from inside the block, so control only reaches the code after it
    // through a break.
    missingId: {
      // id is set before each lookup, so after a break it still holds the id that was not found.
      // Because lookups run in this order, the first absent view is the one reported. For example,
      // if homeArrowView and homeSkipButton are both missing, the message names homeArrowView.
      id = R.id.accountNoveltyWarning;
      // findChildViewById calls findViewById on each direct child of the root and returns null if
      // none matches. A view with this id but a different type fails at this assignment with a
      // ClassCastException instead of taking the break.
      LinearLayout accountNoveltyWarning = ViewBindings.findChildViewById(rootView, id);
      if (accountNoveltyWarning == null) {
        break missingId;
      }

      id = R.id.arrowHorizontalGuidelineView;
      View arrowHorizontalGuidelineView = ViewBindings.findChildViewById(rootView, id);
      if (arrowHorizontalGuidelineView == null) {
        break missingId;
      }

      id = R.id.homeArrowView;
      ImageView homeArrowView = ViewBindings.findChildViewById(rootView, id);
      if (homeArrowView == null) {
        break missingId;
      }

      id = R.id.homeBackgroundView;
      ImageView homeBackgroundView = ViewBindings.findChildViewById(rootView, id);
      if (homeBackgroundView == null) {
        break missingId;
      }

      id = R.id.homeCustomFacebookButton;
      MaterialButton homeCustomFacebookButton = ViewBindings.findChildViewById(rootView, id);
      if (homeCustomFacebookButton == null) {
        break missingId;
      }

      id = R.id.homeFacebookButton;
      LoginButton homeFacebookButton = ViewBindings.findChildViewById(rootView, id);
      if (homeFacebookButton == null) {
        break missingId;
      }

      id = R.id.homeMotionLayout;
      MotionLayout homeMotionLayout = ViewBindings.findChildViewById(rootView, id);
      if (homeMotionLayout == null) {
        break missingId;
      }

      id = R.id.homeOpenLoginButton;
      MaterialButton homeOpenLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (homeOpenLoginButton == null) {
        break missingId;
      }

      id = R.id.homeOpenSignupButton;
      MaterialButton homeOpenSignupButton = ViewBindings.findChildViewById(rootView, id);
      if (homeOpenSignupButton == null) {
        break missingId;
      }

      id = R.id.homeSignupSignInSeparatorView;
      // Looked up as a plain View first, so that its absence is reported the same way as the
      // others before it is wrapped.
      View separatorView = ViewBindings.findChildViewById(rootView, id);
      if (separatorView == null) {
        break missingId;
      }
      // If this nested bind throws, the exception leaves this method directly instead of going
      // through the missingId path below.
      SignupSigninSeparatorBinding homeSignupSignInSeparatorView = SignupSigninSeparatorBinding.bind(separatorView);

      id = R.id.homeSkipButton;
      TextView homeSkipButton = ViewBindings.findChildViewById(rootView, id);
      if (homeSkipButton == null) {
        break missingId;
      }

      id = R.id.homeTaglineTextView;
      TextView homeTaglineTextView = ViewBindings.findChildViewById(rootView, id);
      if (homeTaglineTextView == null) {
        break missingId;
      }

      id = R.id.telvarelLogoImageView;
      ImageView telvarelLogoImageView = ViewBindings.findChildViewById(rootView, id);
      if (telvarelLogoImageView == null) {
        break missingId;
      }

      id = R.id.telvarelTagSublineTextView;
      AppCompatTextView telvarelTagSublineTextView = ViewBindings.findChildViewById(rootView, id);
      if (telvarelTagSublineTextView == null) {
        break missingId;
      }

      // Reached only when all fourteen lookups succeeded. The ScrollView cast here is where a root
      // of the wrong type fails.
      return new HomeFragmentBinding((ScrollView) rootView, accountNoveltyWarning,
          arrowHorizontalGuidelineView, homeArrowView, homeBackgroundView, homeCustomFacebookButton,
          homeFacebookButton, homeMotionLayout, homeOpenLoginButton, homeOpenSignupButton,
          homeSignupSignInSeparatorView, homeSkipButton, homeTaglineTextView, telvarelLogoImageView,
          telvarelTagSublineTextView);
    }
    // getResourceName turns the int id into a package:type/entry name for the message, e.g.
    // com.telvarel:id/homeSkipButton when that view was missing.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure is reported as a NullPointerException, so callers that want to handle a missing
    // view must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
