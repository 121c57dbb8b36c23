/*
 * Wraps the import_dock layout: a LinearLayout root holding a TextView and a DockButton. bind
 * resolves the two children in order and throws, naming the first one that is absent. The root
 * fills two fields, the private rootView and the public dockInfosImport, which point to the same
 * object.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.DockButton;
import com.telvarel.R;

public final class ImportDockBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout dockInfosImport;

  @NonNull
  public final TextView infosImport;

  @NonNull
  public final DockButton quiterImport;

  /**
   * bind passes the same root view as both rootView and dockInfosImport.
   */
  private ImportDockBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout dockInfosImport,
      @NonNull TextView infosImport, @NonNull DockButton quiterImport) {
    this.rootView = rootView;
    this.dockInfosImport = dockInfosImport;
    this.infosImport = infosImport;
    this.quiterImport = quiterImport;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImportDockBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImportDockBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the import_dock root, which bind expects. Attaching
    // happens below, and only on request.
    View root = inflater.inflate(R.layout.import_dock, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImportDockBinding bind(@NonNull View rootView) {
    // Any missing view breaks out to the exception below, with its id.
    int id;
    missingId: {
      // The root is cast rather than looked up, because findChildViewById only searches below the
      // root. A root that is not a LinearLayout throws ClassCastException here, before any child
      // lookup.
      LinearLayout dockInfosImport = (LinearLayout) rootView;

      // The lookup order decides which id is reported: if both children are missing, infos_import
      // is named.
      id = R.id.infos_import;
      TextView infosImport = ViewBindings.findChildViewById(rootView, id);
      if (infosImport == null) {
        break missingId;
      }

      id = R.id.quiter_import;
      // A view with this id that is not a DockButton fails at this assignment with a
      // ClassCastException, not through the break.
      DockButton quiterImport = ViewBindings.findChildViewById(rootView, id);
      if (quiterImport == null) {
        break missingId;
      }

      return new ImportDockBinding((LinearLayout) rootView, dockInfosImport, infosImport,
          quiterImport);
    }
    // Turns the failing int id into its package:type/entry resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
