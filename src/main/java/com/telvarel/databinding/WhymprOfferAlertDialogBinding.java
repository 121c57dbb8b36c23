/*
 * Binds the alert dialog layout with a ScrollView root containing two MaterialButtons and one
 * ImageButton. inflate builds the tree, and bind finds the three buttons in a fixed order,
 * throwing on the first absent one. Otherwise the private constructor stores the root and all
 * three references in final fields.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telvarel.R;

public final class WhymprOfferAlertDialogBinding implements ViewBinding {
  /**
   * The root has no public field; callers reach it through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final MaterialButton openWhymprButton;

  @NonNull
  public final MaterialButton whymprLaterButton;

  @NonNull
  public final ImageButton whymprOfferCloseButton;

  private WhymprOfferAlertDialogBinding(@NonNull ScrollView rootView,
      @NonNull MaterialButton openWhymprButton, @NonNull MaterialButton whymprLaterButton,
      @NonNull ImageButton whymprOfferCloseButton) {
    this.rootView = rootView;
    this.openWhymprButton = openWhymprButton;
    this.whymprLaterButton = whymprLaterButton;
    this.whymprOfferCloseButton = whymprOfferCloseButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static WhymprOfferAlertDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The root is inflated unattached and added to parent afterwards only if attachToParent is true,
   * so a true flag requires a non-null parent.
   */
  @NonNull
  public static WhymprOfferAlertDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.whympr_offer_alert_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WhymprOfferAlertDialogBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    // The two MaterialButtons are looked up first and the close ImageButton last; if only the
    // close button is missing, the first two lookups succeed and the message names its id.
    missingId: {
      id = R.id.openWhymprButton;
      MaterialButton openWhymprButton = ViewBindings.findChildViewById(rootView, id);
      if (openWhymprButton == null) {
        break missingId;
      }

      id = R.id.whymprLaterButton;
      MaterialButton whymprLaterButton = ViewBindings.findChildViewById(rootView, id);
      if (whymprLaterButton == null) {
        break missingId;
      }

      id = R.id.whymprOfferCloseButton;
      ImageButton whymprOfferCloseButton = ViewBindings.findChildViewById(rootView, id);
      if (whymprOfferCloseButton == null) {
        break missingId;
      }

      // The ScrollView cast comes after every lookup, so a root of another type is detected only
      // when all three buttons exist.
      return new WhymprOfferAlertDialogBinding((ScrollView) rootView, openWhymprButton,
          whymprLaterButton, whymprOfferCloseButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
