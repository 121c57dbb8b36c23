/*
 * Binds the account_info_item layout to typed fields: an image and two text views under a
 * LinearLayout root. inflate builds the layout, optionally adds it to a parent, then calls bind,
 * which looks up each child by id and throws on the first one that is absent.
 * AccountPreferenceFragmentBinding reuses bind for each of its included info rows.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class AccountInfoItemBinding implements ViewBinding {
  private final LinearLayout rootView;

  public final ImageView imageView2;

  public final TextView itemTitleTextView;

  public final TextView itemValueTextView;

  private AccountInfoItemBinding(LinearLayout rootView, ImageView imageView2,
      TextView itemTitleTextView, TextView itemValueTextView) {
    this.rootView = rootView;
    this.imageView2 = imageView2;
    this.itemTitleTextView = itemTitleTextView;
    this.itemValueTextView = itemValueTextView;
  }

  @Override
  public LinearLayout getRoot() {
    return rootView;
  }

  public static AccountInfoItemBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AccountInfoItemBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The layout is inflated with attach set to false and added by hand, so root is always the
    // inflated view, not the parent. When attachToParent is true, parent must be non-null or
    // addView throws.
    View root = inflater.inflate(R.layout.account_info_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AccountInfoItemBinding bind(View rootView) {
    int id;
    // id is set before each lookup, so breaking out of this block leaves the id of the first
    // missing view for the error below.
    missingId: {
      id = R.id.imageView2;
      // findChildViewById's generic result is cast on assignment, so a view of another class at
      // this id throws ClassCastException rather than breaking out.
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.itemTitleTextView;
      TextView itemTitleTextView = ViewBindings.findChildViewById(rootView, id);
      if (itemTitleTextView == null) {
        break missingId;
      }

      id = R.id.itemValueTextView;
      TextView itemValueTextView = ViewBindings.findChildViewById(rootView, id);
      if (itemValueTextView == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; any other root type throws
      // ClassCastException here.
      return new AccountInfoItemBinding((LinearLayout) rootView, imageView2, itemTitleTextView,
          itemValueTextView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
