/*
 * Binds the account_update_activity layout to typed fields under a CoordinatorLayout root: an
 * update button, email, first name and last name fields, each as an edit text plus its input
 * layout, and a toolbar. inflate builds the layout, optionally adds it to a parent, then calls
 * bind. bind finds each view by id in field order and throws NullPointerException naming the first
 * missing id. Unlike the account preference binding, it holds no nested bindings; every field is a
 * view looked up directly from the root.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.telvarel.R;

public final class AccountUpdateActivityBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  public final MaterialButton accountUpdateButton;

  /**
   * Each field comes as a pair: the edit text holds the input, and its TextInputLayout is bound
   * separately, so hints or errors can be set on the layout while the text is read from the edit
   * text.
   */
  public final TextInputEditText accountUpdateEmailEditText;

  public final TextInputLayout accountUpdateEmailTextInputLayout;

  public final TextInputEditText accountUpdateFirstNameEditText;

  public final TextInputLayout accountUpdateFirstNameTextInputLayout;

  public final TextInputEditText accountUpdateLastNameEditText;

  public final TextInputLayout accountUpdateLastNameTextInputLayout;

  /**
   * Typed as the appcompat Toolbar, so the view at this id must be that class or a subclass. The
   * lookup's generic result is cast on assignment.
   */
  public final Toolbar accountUpdateToolbar;

  /**
   * Private, so instances come only from bind, which has confirmed that all eight looked-up views
   * are non-null.
   */
  private AccountUpdateActivityBinding(CoordinatorLayout rootView,
      MaterialButton accountUpdateButton,
      TextInputEditText accountUpdateEmailEditText,
      TextInputLayout accountUpdateEmailTextInputLayout,
      TextInputEditText accountUpdateFirstNameEditText,
      TextInputLayout accountUpdateFirstNameTextInputLayout,
      TextInputEditText accountUpdateLastNameEditText,
      TextInputLayout accountUpdateLastNameTextInputLayout,
      Toolbar accountUpdateToolbar) {
    this.rootView = rootView;
    this.accountUpdateButton = accountUpdateButton;
    this.accountUpdateEmailEditText = accountUpdateEmailEditText;
    this.accountUpdateEmailTextInputLayout = accountUpdateEmailTextInputLayout;
    this.accountUpdateFirstNameEditText = accountUpdateFirstNameEditText;
    this.accountUpdateFirstNameTextInputLayout = accountUpdateFirstNameTextInputLayout;
    this.accountUpdateLastNameEditText = accountUpdateLastNameEditText;
    this.accountUpdateLastNameTextInputLayout = accountUpdateLastNameTextInputLayout;
    this.accountUpdateToolbar = accountUpdateToolbar;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static AccountUpdateActivityBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AccountUpdateActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false and added by hand, so bind always gets the inflated root.
    // A null parent with attachToParent true makes addView throw.
    View root = inflater.inflate(R.layout.account_update_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AccountUpdateActivityBinding bind(View rootView) {
    int id;
    // id is updated before each lookup, so a break carries the first missing view's id out of the
    // block. Views checked later are not searched.
    missingId: {
      id = R.id.accountUpdateButton;
      MaterialButton accountUpdateButton = ViewBindings.findChildViewById(rootView, id);
      if (accountUpdateButton == null) {
        break missingId;
      }

      id = R.id.accountUpdateEmailEditText;
      TextInputEditText accountUpdateEmailEditText = ViewBindings.findChildViewById(rootView, id);
      if (accountUpdateEmailEditText == null) {
        break missingId;
      }

      id = R.id.accountUpdateEmailTextInputLayout;
      TextInputLayout accountUpdateEmailTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountUpdateEmailTextInputLayout == null) {
        break missingId;
      }

      id = R.id.accountUpdateFirstNameEditText;
      TextInputEditText accountUpdateFirstNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (accountUpdateFirstNameEditText == null) {
        break missingId;
      }

      id = R.id.accountUpdateFirstNameTextInputLayout;
      TextInputLayout accountUpdateFirstNameTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountUpdateFirstNameTextInputLayout == null) {
        break missingId;
      }

      id = R.id.accountUpdateLastNameEditText;
      TextInputEditText accountUpdateLastNameEditText = ViewBindings.findChildViewById(rootView, id);
      if (accountUpdateLastNameEditText == null) {
        break missingId;
      }

      id = R.id.accountUpdateLastNameTextInputLayout;
      TextInputLayout accountUpdateLastNameTextInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (accountUpdateLastNameTextInputLayout == null) {
        break missingId;
      }

      id = R.id.accountUpdateToolbar;
      // Last lookup: if only the toolbar is absent, all seven earlier views were found and the
      // error names accountUpdateToolbar.
      Toolbar accountUpdateToolbar = ViewBindings.findChildViewById(rootView, id);
      if (accountUpdateToolbar == null) {
        break missingId;
      }

      // The root is cast without a check, so a layout whose root is not a CoordinatorLayout throws
      // ClassCastException here.
      return new AccountUpdateActivityBinding((CoordinatorLayout) rootView, accountUpdateButton,
          accountUpdateEmailEditText, accountUpdateEmailTextInputLayout,
          accountUpdateFirstNameEditText, accountUpdateFirstNameTextInputLayout,
          accountUpdateLastNameEditText, accountUpdateLastNameTextInputLayout,
          accountUpdateToolbar);
    }
    // Reached only through a break. getResourceName turns the recorded id into a readable resource
    // name, so the message points at the exact missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
