/*
 * Binds the page_infos layout, a ScrollView holding a set of image buttons, to typed final fields.
 * inflate builds the view tree and passes it to bind. bind looks up each button by id in a fixed
 * order and stops at the first one not found. It then either returns a fully populated holder or
 * throws an exception naming the missing id. Callers read the public fields directly and get the
 * tree's top view from getRoot.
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

import com.telvarel.R;

public final class PageInfosBinding implements ViewBinding {

  @NonNull

  private final ScrollView rootView;

  @NonNull

  public final ImageButton doc100;

  @NonNull

  public final ImageButton doc200;

  @NonNull

  public final ImageButton doc25;

  @NonNull

  public final ImageButton doc50;

  @NonNull

  public final ImageButton docEnligne;

  @NonNull

  public final ImageButton page3d;

  @NonNull

  public final ImageButton pageAccueil;

  @NonNull

  public final ImageButton pageCache;

  @NonNull

  public final ImageButton pageCartes;

  @NonNull

  public final ImageButton pageCloud;

  @NonNull

  public final ImageButton pageReperes;

  @NonNull

  public final ImageButton pageTraces;

  /**
   * This is the same ScrollView object as rootView; bind assigns it by cast, not by lookup.
   */
  @NonNull

  public final ScrollView produitsProposes;

  @NonNull

  public final ImageButton reglesConfidentialite;

  @NonNull

  public final ImageButton termesUtilisation;

  private PageInfosBinding(@NonNull ScrollView rootView, @NonNull ImageButton doc100,
      @NonNull ImageButton doc200, @NonNull ImageButton doc25, @NonNull ImageButton doc50,
      @NonNull ImageButton docEnligne, @NonNull ImageButton page3d,
      @NonNull ImageButton pageAccueil, @NonNull ImageButton pageCache,
      @NonNull ImageButton pageCartes, @NonNull ImageButton pageCloud,
      @NonNull ImageButton pageReperes, @NonNull ImageButton pageTraces,
      @NonNull ScrollView produitsProposes, @NonNull ImageButton reglesConfidentialite,
      @NonNull ImageButton termesUtilisation) {

    this.rootView = rootView;

    this.doc100 = doc100;

    this.doc200 = doc200;

    this.doc25 = doc25;

    this.doc50 = doc50;

    this.docEnligne = docEnligne;

    this.page3d = page3d;

    this.pageAccueil = pageAccueil;

    this.pageCache = pageCache;

    this.pageCartes = pageCartes;

    this.pageCloud = pageCloud;

    this.pageReperes = pageReperes;

    this.pageTraces = pageTraces;

    this.produitsProposes = produitsProposes;

    this.reglesConfidentialite = reglesConfidentialite;

    this.termesUtilisation = termesUtilisation;

  }

  @Override

  @NonNull

  public ScrollView getRoot() {

    return rootView;

  }

  @NonNull

  public static PageInfosBinding inflate(@NonNull LayoutInflater inflater) {

    // Inflates without a parent, so the caller must add getRoot() to a container itself.
    return inflate(inflater, null, false);

  }

  @NonNull

  public static PageInfosBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {

    // The parent is passed only so layout parameters can be derived from it. Attachment is left to
    // the next step so the inflater returns the layout's own root, not the parent, and bind always
    // receives that root.
    View root = inflater.inflate(R.layout.page_infos, parent, false);

    if (attachToParent) {

      // A null parent with attachToParent true fails here with NullPointerException before any
      // binding happens.
      parent.addView(root);

    }

    return bind(root);

  }

  @NonNull

  public static PageInfosBinding bind(@NonNull View rootView) {

    // The body of this method is generated in a way you would not otherwise write.

    int id;

    // Each step stores the id before looking it up. When a lookup returns null and breaks out of
    // this block, id still names the view that was not found.
    missingId: {

      id = R.id.doc_100;

      // The lookup result is cast to the declared field type. A view with this id but of another
      // class throws ClassCastException instead of reaching the missing-id path.
      ImageButton doc100 = ViewBindings.findChildViewById(rootView, id);

      if (doc100 == null) {

        break missingId;

      }

      id = R.id.doc_200;

      ImageButton doc200 = ViewBindings.findChildViewById(rootView, id);

      if (doc200 == null) {

        break missingId;

      }

      id = R.id.doc_25;

      ImageButton doc25 = ViewBindings.findChildViewById(rootView, id);

      if (doc25 == null) {

        break missingId;

      }

      id = R.id.doc_50;

      ImageButton doc50 = ViewBindings.findChildViewById(rootView, id);

      if (doc50 == null) {

        break missingId;

      }

      id = R.id.doc_enligne;

      ImageButton docEnligne = ViewBindings.findChildViewById(rootView, id);

      if (docEnligne == null) {

        break missingId;

      }

      id = R.id.page_3d;

      ImageButton page3d = ViewBindings.findChildViewById(rootView, id);

      if (page3d == null) {

        break missingId;

      }

      id = R.id.page_accueil;

      ImageButton pageAccueil = ViewBindings.findChildViewById(rootView, id);

      if (pageAccueil == null) {

        break missingId;

      }

      id = R.id.page_cache;

      ImageButton pageCache = ViewBindings.findChildViewById(rootView, id);

      if (pageCache == null) {

        break missingId;

      }

      id = R.id.page_cartes;

      ImageButton pageCartes = ViewBindings.findChildViewById(rootView, id);

      if (pageCartes == null) {

        break missingId;

      }

      id = R.id.page_cloud;

      ImageButton pageCloud = ViewBindings.findChildViewById(rootView, id);

      if (pageCloud == null) {

        break missingId;

      }

      id = R.id.page_reperes;

      ImageButton pageReperes = ViewBindings.findChildViewById(rootView, id);

      if (pageReperes == null) {

        break missingId;

      }

      id = R.id.page_traces;

      ImageButton pageTraces = ViewBindings.findChildViewById(rootView, id);

      if (pageTraces == null) {

        break missingId;

      }

      // This view comes from the root by cast, so it can never break out of the block. Its place
      // between the lookups does not change which missing id gets reported.
      ScrollView produitsProposes = (ScrollView) rootView;

      id = R.id.regles_confidentialite;

      ImageButton reglesConfidentialite = ViewBindings.findChildViewById(rootView, id);

      if (reglesConfidentialite == null) {

        break missingId;

      }

      id = R.id.termes_utilisation;

      ImageButton termesUtilisation = ViewBindings.findChildViewById(rootView, id);

      if (termesUtilisation == null) {

        break missingId;

      }

      return new PageInfosBinding((ScrollView) rootView, doc100, doc200, doc25, doc50, docEnligne,
          page3d, pageAccueil, pageCache, pageCartes, pageCloud, pageReperes, pageTraces,
          produitsProposes, reglesConfidentialite, termesUtilisation);

    }

    // Worked case: if doc_100 and doc_200 exist but doc_25 does not, the third check breaks with
    // id equal to R.id.doc_25. The message then ends with a resource name of the form
    // package:id/doc_25. Later missing views are not reported, because checking stops at the first
    // gap.
    String missingId = rootView.getResources().getResourceName(id);

    throw new NullPointerException("Missing required view with ID: ".concat(missingId));

  }

}
