package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class DialogAuthDesktopBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each of the three buttons is a public field of its own, so callers can read or set its checked
   * state without going through choixAuth.
   */
  @NonNull
  public final RadioButton authNon;

  @NonNull
  public final RadioButton authToujours;

  @NonNull
  public final RadioButton authUn;

  /**
   * Held separately from the buttons; bind does not check that the three buttons actually sit
   * inside this group.
   */
  @NonNull
  public final RadioGroup choixAuth;

  @NonNull
  public final TextView messageDesktop;

  private DialogAuthDesktopBinding(@NonNull LinearLayout rootView, @NonNull RadioButton authNon,
      @NonNull RadioButton authToujours, @NonNull RadioButton authUn, @NonNull RadioGroup choixAuth,
      @NonNull TextView messageDesktop) {
    this.rootView = rootView;
    this.authNon = authNon;
    this.authToujours = authToujours;
    this.authUn = authUn;
    this.choixAuth = choixAuth;
    this.messageDesktop = messageDesktop;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogAuthDesktopBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attach, so the root's layout attributes have no container to
    // resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogAuthDesktopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_auth_desktop, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogAuthDesktopBinding bind(@NonNull View rootView) {
    // A missing required view breaks out of the block with its id.
    int id;
    missingId: {
      id = R.id.auth_non;
      RadioButton authNon = ViewBindings.findChildViewById(rootView, id);
      if (authNon == null) {
        break missingId;
      }

      id = R.id.auth_toujours;
      RadioButton authToujours = ViewBindings.findChildViewById(rootView, id);
      if (authToujours == null) {
        break missingId;
      }

      id = R.id.auth_un;
      RadioButton authUn = ViewBindings.findChildViewById(rootView, id);
      if (authUn == null) {
        break missingId;
      }

      id = R.id.choix_auth;
      RadioGroup choixAuth = ViewBindings.findChildViewById(rootView, id);
      if (choixAuth == null) {
        break missingId;
      }

      id = R.id.message_desktop;
      TextView messageDesktop = ViewBindings.findChildViewById(rootView, id);
      if (messageDesktop == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout, raised only after all five
      // lookups succeed.
      return new DialogAuthDesktopBinding((LinearLayout) rootView, authNon, authToujours, authUn,
          choixAuth, messageDesktop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
