/*
 * Binds the web_view_id_ign layout: a ConstraintLayout root holding one WebView, webview_idign.
 * Both inflate overloads end in bind, which either throws naming the missing id or returns a
 * binding whose two fields stay fixed for its lifetime.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class WebViewIdIgnBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WebView webviewIdign;

  private WebViewIdIgnBinding(@NonNull ConstraintLayout rootView, @NonNull WebView webviewIdign) {
    this.rootView = rootView;
    this.webviewIdign = webviewIdign;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebViewIdIgnBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Passes attachToRoot false to the inflater and adds the view afterwards, so bind receives the
   * same root whether or not it is attached.
   */
  @NonNull
  public static WebViewIdIgnBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.web_view_id_ign, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewIdIgnBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block with its id kept for the error message.
    int id;
    missingId: {
      id = R.id.webview_idign;
      WebView webviewIdign = ViewBindings.findChildViewById(rootView, id);
      if (webviewIdign == null) {
        break missingId;
      }

      // A root that is not a ConstraintLayout throws ClassCastException here, after the WebView
      // lookup.
      return new WebViewIdIgnBinding((ConstraintLayout) rootView, webviewIdign);
    }
    // Only the single lookup can break here, so the message always names the webview_idign
    // resource.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
