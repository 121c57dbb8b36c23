/*
 * Binds the account_preference_fragment layout to typed fields: three buttons, six account info
 * rows, four dividers, a progress bar and a user info container, all under a CoordinatorLayout
 * root. bind looks views up in field order. For each included row or divider it first finds the
 * include's root by id, then binds that root's children through AccountInfoItemBinding.bind or
 * HorizontalDividerBinding.bind. A missing top-level view stops at the first absent id and throws
 * NullPointerException naming it. A missing child inside an include throws from the nested bind
 * instead.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.telvarel.R;

public final class AccountPreferenceFragmentBinding implements ViewBinding {
  private final CoordinatorLayout rootView;

  public final MaterialButton accountPreferenceDeleteAccountButton;

  public final MaterialButton accountPreferenceLogoutButton;

  public final MaterialButton accountPreferenceOpenSignupSigninButton;

  /**
   * Unlike the other fields, this is the root view itself, so it and getRoot return the same
   * object.
   */
  public final CoordinatorLayout accountSettingsView;

  /**
   * Each info row field is a nested binding, so its image and two text views are reached through
   * it, for example emailInfoLayout.itemValueTextView.
   */
  public final AccountInfoItemBinding emailInfoLayout;

  public final AccountInfoItemBinding firstNameInfoLayout;

  public final AccountInfoItemBinding ignRandoIdInfoLayout;

  public final AccountInfoItemBinding iuidInfoLayout;

  public final AccountInfoItemBinding lastNameInfoLayout;

  public final AccountInfoItemBinding passwordInfoLayout;

  /**
   * Divider fields are nested HorizontalDividerBinding objects; what each one requires inside is
   * decided by that class's bind.
   */
  public final HorizontalDividerBinding profileSeparator1;

  public final HorizontalDividerBinding profileSeparator2;

  public final HorizontalDividerBinding profileSeparator3;

  public final HorizontalDividerBinding profileSeparator4;

  public final ProgressBar settingsUserInfoProgressBar;

  public final LinearLayout settingsUserInfoView;

  /**
   * Private, so instances come only from bind. bind checks every looked-up view for null, and each
   * nested bind either returns or throws, so no field is ever null.
   */
  private AccountPreferenceFragmentBinding(CoordinatorLayout rootView,
      MaterialButton accountPreferenceDeleteAccountButton,
      MaterialButton accountPreferenceLogoutButton,
      MaterialButton accountPreferenceOpenSignupSigninButton,
      CoordinatorLayout accountSettingsView,
      AccountInfoItemBinding emailInfoLayout,
      AccountInfoItemBinding firstNameInfoLayout,
      AccountInfoItemBinding ignRandoIdInfoLayout,
      AccountInfoItemBinding iuidInfoLayout,
      AccountInfoItemBinding lastNameInfoLayout,
      AccountInfoItemBinding passwordInfoLayout,
      HorizontalDividerBinding profileSeparator1,
      HorizontalDividerBinding profileSeparator2,
      HorizontalDividerBinding profileSeparator3,
      HorizontalDividerBinding profileSeparator4,
      ProgressBar settingsUserInfoProgressBar, LinearLayout settingsUserInfoView) {
    this.rootView = rootView;
    this.accountPreferenceDeleteAccountButton = accountPreferenceDeleteAccountButton;
    this.accountPreferenceLogoutButton = accountPreferenceLogoutButton;
    this.accountPreferenceOpenSignupSigninButton = accountPreferenceOpenSignupSigninButton;
    this.accountSettingsView = accountSettingsView;
    this.emailInfoLayout = emailInfoLayout;
    this.firstNameInfoLayout = firstNameInfoLayout;
    this.ignRandoIdInfoLayout = ignRandoIdInfoLayout;
    this.iuidInfoLayout = iuidInfoLayout;
    this.lastNameInfoLayout = lastNameInfoLayout;
    this.passwordInfoLayout = passwordInfoLayout;
    this.profileSeparator1 = profileSeparator1;
    this.profileSeparator2 = profileSeparator2;
    this.profileSeparator3 = profileSeparator3;
    this.profileSeparator4 = profileSeparator4;
    this.settingsUserInfoProgressBar = settingsUserInfoProgressBar;
    this.settingsUserInfoView = settingsUserInfoView;
  }

  @Override
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  public static AccountPreferenceFragmentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AccountPreferenceFragmentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflated with attach set to false and then added by hand, so bind always receives the
    // inflated root. parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.account_preference_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AccountPreferenceFragmentBinding bind(View rootView) {
    int id;
    // Each lookup stores its id in id before searching, so a break leaves the first missing id for
    // the message after the block. Views checked later are never searched.
    missingId: {
      id = R.id.accountPreferenceDeleteAccountButton;
      MaterialButton accountPreferenceDeleteAccountButton = ViewBindings.findChildViewById(rootView, id);
      if (accountPreferenceDeleteAccountButton == null) {
        break missingId;
      }

      id = R.id.accountPreferenceLogoutButton;
      MaterialButton accountPreferenceLogoutButton = ViewBindings.findChildViewById(rootView, id);
      if (accountPreferenceLogoutButton == null) {
        break missingId;
      }

      id = R.id.accountPreferenceOpenSignupSigninButton;
      MaterialButton accountPreferenceOpenSignupSigninButton = ViewBindings.findChildViewById(rootView, id);
      if (accountPreferenceOpenSignupSigninButton == null) {
        break missingId;
      }

      // No lookup here: the root is cast directly, so a root of any other type throws
      // ClassCastException. This happens after the three buttons are found and before any include
      // is bound.
      CoordinatorLayout accountSettingsView = (CoordinatorLayout) rootView;

      id = R.id.emailInfoLayout;
      // Only the include's root is found here. Its children are checked by the nested bind, whose
      // error names the child id, such as itemTitleTextView, rather than emailInfoLayout.
      View emailInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailInfoLayout == null) {
        break missingId;
      }
      // The nested bind runs at once, so a broken email row throws before firstNameInfoLayout is
      // even searched.
      AccountInfoItemBinding bindingEmailInfoLayout = AccountInfoItemBinding.bind(emailInfoLayout);

      id = R.id.firstNameInfoLayout;
      View firstNameInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstNameInfoLayout == null) {
        break missingId;
      }
      AccountInfoItemBinding bindingFirstNameInfoLayout = AccountInfoItemBinding.bind(firstNameInfoLayout);

      // The resource id is ign_rando_id_info_layout while the field is ignRandoIdInfoLayout;
      // renaming the id in the layout means updating this reference as well.
      id = R.id.ign_rando_id_info_layout;
      View ignRandoIdInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (ignRandoIdInfoLayout == null) {
        break missingId;
      }
      AccountInfoItemBinding bindingIgnRandoIdInfoLayout = AccountInfoItemBinding.bind(ignRandoIdInfoLayout);

      id = R.id.iuidInfoLayout;
      View iuidInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (iuidInfoLayout == null) {
        break missingId;
      }
      AccountInfoItemBinding bindingIuidInfoLayout = AccountInfoItemBinding.bind(iuidInfoLayout);

      id = R.id.lastNameInfoLayout;
      View lastNameInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (lastNameInfoLayout == null) {
        break missingId;
      }
      AccountInfoItemBinding bindingLastNameInfoLayout = AccountInfoItemBinding.bind(lastNameInfoLayout);

      id = R.id.passwordInfoLayout;
      View passwordInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordInfoLayout == null) {
        break missingId;
      }
      AccountInfoItemBinding bindingPasswordInfoLayout = AccountInfoItemBinding.bind(passwordInfoLayout);

      // The four dividers follow the same two-step pattern as the info rows: find the include
      // root, then bind it through HorizontalDividerBinding.
      id = R.id.profileSeparator1;
      View profileSeparator1 = ViewBindings.findChildViewById(rootView, id);
      if (profileSeparator1 == null) {
        break missingId;
      }
      HorizontalDividerBinding bindingProfileSeparator1 = HorizontalDividerBinding.bind(profileSeparator1);

      id = R.id.profileSeparator2;
      View profileSeparator2 = ViewBindings.findChildViewById(rootView, id);
      if (profileSeparator2 == null) {
        break missingId;
      }
      HorizontalDividerBinding bindingProfileSeparator2 = HorizontalDividerBinding.bind(profileSeparator2);

      id = R.id.profileSeparator3;
      View profileSeparator3 = ViewBindings.findChildViewById(rootView, id);
      if (profileSeparator3 == null) {
        break missingId;
      }
      HorizontalDividerBinding bindingProfileSeparator3 = HorizontalDividerBinding.bind(profileSeparator3);

      id = R.id.profileSeparator4;
      View profileSeparator4 = ViewBindings.findChildViewById(rootView, id);
      if (profileSeparator4 == null) {
        break missingId;
      }
      HorizontalDividerBinding bindingProfileSeparator4 = HorizontalDividerBinding.bind(profileSeparator4);

      id = R.id.settingsUserInfoProgressBar;
      // The generic lookup is cast to ProgressBar on assignment, so a view of another type at this
      // id throws ClassCastException rather than breaking out.
      ProgressBar settingsUserInfoProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (settingsUserInfoProgressBar == null) {
        break missingId;
      }

      id = R.id.settingsUserInfoView;
      LinearLayout settingsUserInfoView = ViewBindings.findChildViewById(rootView, id);
      if (settingsUserInfoView == null) {
        break missingId;
      }

      // The argument order must follow the constructor's parameter list. rootView and
      // accountSettingsView both receive the same root object.
      return new AccountPreferenceFragmentBinding((CoordinatorLayout) rootView,
          accountPreferenceDeleteAccountButton, accountPreferenceLogoutButton,
          accountPreferenceOpenSignupSigninButton, accountSettingsView, bindingEmailInfoLayout,
          bindingFirstNameInfoLayout, bindingIgnRandoIdInfoLayout, bindingIuidInfoLayout,
          bindingLastNameInfoLayout, bindingPasswordInfoLayout, bindingProfileSeparator1,
          bindingProfileSeparator2, bindingProfileSeparator3, bindingProfileSeparator4,
          settingsUserInfoProgressBar, settingsUserInfoView);
    }
    // Reached only by a break. getResourceName turns the recorded id into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
