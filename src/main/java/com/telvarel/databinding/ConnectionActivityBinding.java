/*
 * Gives typed access to the connection screen layout: a CoordinatorLayout root and the
 * FragmentContainerView that hosts its fragments. The inflate overloads inflate the layout and
 * pass the root to bind. bind finds the container by id and exposes the root twice, as getRoot()
 * and as connectionView.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

public final class ConnectionActivityBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final FragmentContainerView connectionNavHostFragment;

  /**
   * The same object as rootView, exposed as a public field under the root's own id.
   */
  @NonNull
  public final CoordinatorLayout connectionView;

  /**
   * Private; built only by bind once the fragment container is found.
   */
  private ConnectionActivityBinding(@NonNull CoordinatorLayout rootView,
      @NonNull FragmentContainerView connectionNavHostFragment,
      @NonNull CoordinatorLayout connectionView) {
    this.rootView = rootView;
    this.connectionNavHostFragment = connectionNavHostFragment;
    this.connectionView = connectionView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConnectionActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ConnectionActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies LayoutParams while false keeps the inflated root for bind. With true,
    // the parent would be returned instead.
    View root = inflater.inflate(R.layout.connection_activity, parent, false);
    // A null parent with attachToParent true throws at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConnectionActivityBinding bind(@NonNull View rootView) {
    // Looks up the required view; if missing, it is reported by its resource name.
    int id;
    // If the container is missing, id stays R.id.connectionNavHostFragment and the throw reports
    // that name.
    missingId: {
      id = R.id.connectionNavHostFragment;
      FragmentContainerView connectionNavHostFragment = ViewBindings.findChildViewById(rootView, id);
      if (connectionNavHostFragment == null) {
        break missingId;
      }

      // The root is taken by a cast, not by lookup, because findChildViewById searches beneath
      // rootView and would not match the root's own id.
      CoordinatorLayout connectionView = (CoordinatorLayout) rootView;

      return new ConnectionActivityBinding((CoordinatorLayout) rootView,
          connectionNavHostFragment, connectionView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
