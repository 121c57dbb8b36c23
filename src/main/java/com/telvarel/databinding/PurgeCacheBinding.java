/*
 * Binds the views of the purge_cache layout, whose root is a ScrollView, to typed public fields so
 * callers reach each spinner, button, date picker, image button and text view without their own id
 * lookups. A caller gets an instance either from inflate, which builds the layout and then hands
 * its root to bind, or by passing an already built root straight to bind. bind looks up each
 * required id in a fixed order, stops at the first one it cannot find and throws with that id's
 * resource name, and otherwise passes every view to the private constructor. The fields are final
 * and set only there, so a binding keeps pointing at the same views for its whole life.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.R;

/**
 * Holds one final reference per required view; all are marked NonNull because bind refuses to
 * build an instance while any lookup came back null.
 */
public final class PurgeCacheBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Spinner cachePurgeChoisirEcheance;

  @NonNull
  public final Button cachePurgeChoisirEchelle;

  @NonNull
  public final Spinner cachePurgeChoisirTaille;

  @NonNull
  public final Spinner cachePurgeChoisirTerritoire;

  @NonNull
  public final DatePicker cachePurgeDateLimit;

  @NonNull
  public final ImageButton cachePurgeIgnoreEchelle;

  @NonNull
  public final ImageButton cachePurgeIgnoreNonvue;

  @NonNull
  public final ImageButton cachePurgeIgnoreTerritoire;

  @NonNull
  public final ImageButton cachePurgeSelectAll;

  @NonNull
  public final ImageButton cachePurgeSelectBelgique;

  @NonNull
  public final ImageButton cachePurgeSelectConsultation;

  @NonNull
  public final ImageButton cachePurgeSelectLittoral;

  @NonNull
  public final ImageButton cachePurgeSelectOaci;

  @NonNull
  public final ImageButton cachePurgeSelectProvision;

  @NonNull
  public final ImageButton cachePurgeSelectSuisse;

  @NonNull
  public final Button cachePurger;

  @NonNull
  public final ScrollView infosCache;

  @NonNull
  public final LinearLayout purgeTestTmp;

  @NonNull
  public final TextView texteLimiteDate;

  @NonNull
  public final TextView totalOperationAll;

  @NonNull
  public final TextView totalOperationBelgique;

  @NonNull
  public final TextView totalOperationConsultation;

  @NonNull
  public final TextView totalOperationLittoral;

  @NonNull
  public final TextView totalOperationOaci;

  @NonNull
  public final TextView totalOperationProvision;

  @NonNull
  public final TextView totalOperationSuisse;

  /**
   * Only stores its arguments and checks nothing itself, so the non-null guarantee of the fields
   * rests on bind, which is its only caller in this class.
   */
  private PurgeCacheBinding(@NonNull ScrollView rootView,
      @NonNull Spinner cachePurgeChoisirEcheance, @NonNull Button cachePurgeChoisirEchelle,
      @NonNull Spinner cachePurgeChoisirTaille, @NonNull Spinner cachePurgeChoisirTerritoire,
      @NonNull DatePicker cachePurgeDateLimit, @NonNull ImageButton cachePurgeIgnoreEchelle,
      @NonNull ImageButton cachePurgeIgnoreNonvue, @NonNull ImageButton cachePurgeIgnoreTerritoire,
      @NonNull ImageButton cachePurgeSelectAll, @NonNull ImageButton cachePurgeSelectBelgique,
      @NonNull ImageButton cachePurgeSelectConsultation, @NonNull ImageButton cachePurgeSelectLittoral,
      @NonNull ImageButton cachePurgeSelectOaci, @NonNull ImageButton cachePurgeSelectProvision,
      @NonNull ImageButton cachePurgeSelectSuisse, @NonNull Button cachePurger,
      @NonNull ScrollView infosCache, @NonNull LinearLayout purgeTestTmp,
      @NonNull TextView texteLimiteDate, @NonNull TextView totalOperationAll,
      @NonNull TextView totalOperationBelgique, @NonNull TextView totalOperationConsultation,
      @NonNull TextView totalOperationLittoral, @NonNull TextView totalOperationOaci,
      @NonNull TextView totalOperationProvision, @NonNull TextView totalOperationSuisse) {
    this.rootView = rootView;
    this.cachePurgeChoisirEcheance = cachePurgeChoisirEcheance;
    this.cachePurgeChoisirEchelle = cachePurgeChoisirEchelle;
    this.cachePurgeChoisirTaille = cachePurgeChoisirTaille;
    this.cachePurgeChoisirTerritoire = cachePurgeChoisirTerritoire;
    this.cachePurgeDateLimit = cachePurgeDateLimit;
    this.cachePurgeIgnoreEchelle = cachePurgeIgnoreEchelle;
    this.cachePurgeIgnoreNonvue = cachePurgeIgnoreNonvue;
    this.cachePurgeIgnoreTerritoire = cachePurgeIgnoreTerritoire;
    this.cachePurgeSelectAll = cachePurgeSelectAll;
    this.cachePurgeSelectBelgique = cachePurgeSelectBelgique;
    this.cachePurgeSelectConsultation = cachePurgeSelectConsultation;
    this.cachePurgeSelectLittoral = cachePurgeSelectLittoral;
    this.cachePurgeSelectOaci = cachePurgeSelectOaci;
    this.cachePurgeSelectProvision = cachePurgeSelectProvision;
    this.cachePurgeSelectSuisse = cachePurgeSelectSuisse;
    this.cachePurger = cachePurger;
    this.infosCache = infosCache;
    this.purgeTestTmp = purgeTestTmp;
    this.texteLimiteDate = texteLimiteDate;
    this.totalOperationAll = totalOperationAll;
    this.totalOperationBelgique = totalOperationBelgique;
    this.totalOperationConsultation = totalOperationConsultation;
    this.totalOperationLittoral = totalOperationLittoral;
    this.totalOperationOaci = totalOperationOaci;
    this.totalOperationProvision = totalOperationProvision;
    this.totalOperationSuisse = totalOperationSuisse;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the same ScrollView reference that bind received.
    return rootView;
  }

  /**
   * Shorthand for inflating without a parent: with a null parent and attachToParent false, the
   * root gets no layout parameters from a container and is left detached for the caller to add.
   */
  @NonNull
  public static PurgeCacheBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates purge_cache with attachToRoot false even when attaching, so the inflater still uses
   * parent to build the root's layout parameters but returns the layout root itself rather than
   * parent; the root is then added by hand. When attachToParent is true, parent must be non-null,
   * as addView is called on it directly.
   */
  @NonNull
  public static PurgeCacheBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.purge_cache, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // bind is the single place where the ids are checked, so a view missing from the inflated
    // layout surfaces here as a NullPointerException.
    return bind(root);
  }

  /**
   * Requires rootView to be the root of purge_cache or of a layout with the same ids; it must
   * itself be a ScrollView, because it is cast to one for infosCache and for the root field.
   */
  @NonNull
  public static PurgeCacheBinding bind(@NonNull View rootView) {
    // Each lookup records its id first so that a missing view can be reported by name.
    int id;
    // The labelled block lets any failed lookup jump past the return to the throw below, with id
    // still holding the id that failed. Lookups run in the order written, so only the first
    // missing one is reported: if both cache_purge_choisir_taille and texte_limite_date are
    // absent, the message names cache_purge_choisir_taille.
    missingId: {
      id = R.id.cache_purge_choisir_echeance;
      // findChildViewById returns null when no view with this id is found; its generic result is
      // cast to the declared type on assignment, so a view of another class under this id fails
      // with ClassCastException instead of reaching the null check.
      Spinner cachePurgeChoisirEcheance = ViewBindings.findChildViewById(rootView, id);
      if (cachePurgeChoisirEcheance == null) {
        break missingId;
      }

      id = R.id.cache_purge_choisir_echelle;
      Button cachePurgeChoisirEchelle = ViewBindings.findChildViewById(rootView, id);
      if (cachePurgeChoisirEchelle == null) {
        break missingId;
      }

      id = R.id.cache_purge_choisir_taille;
      Spinner cachePurgeChoisirTaille = ViewBindings.findChildViewById(rootView, id);
      if (cachePurgeChoisirTaille == null) {
        break missingId;
      }

      id = R.id.cache_purge_choisir_territoire;
      Spinner cachePurgeChoisirTerritoire = ViewBindings.findChildViewById(rootView, id);
      if (cachePurgeChoisirTerritoire == null) {
        break missingId;
      }

      id = R.id.cache_purge_date_limit;
      DatePicker cachePurgeDateLimit = ViewBindings.findChildViewById(rootView, id);
      if (cachePurgeDateLimit == null) {
        break missingId;
      }

      id = R.id.cache_purge_ignore_echelle;
      ImageButton cachePurgeIgnoreEchelle = ViewBindings.findChildViewById(rootView, id);
      if (cachePurgeIgnoreEchelle == null) {
        break missingId;
      }

      id = R.id.cache_purge_ignore_nonvue;
      ImageButton cachePurgeIgnoreNonvue = ViewBindings.findChildViewById(rootView, id);
      if (cachePurgeIgnoreNonvue == null) {
        break missingId;
      }

      id = R.id.cache_purge_ignore_territoire;
      ImageButton cachePurgeIgnoreTerritoire = ViewBindings.findChildViewById(rootView, id);
      if (cachePurgeIgnoreTerritoire == null) {
        break missingId;
      }

      id = R.id.cache_purge_select_all;
      ImageButton cachePurgeSelectAll = ViewBindings.findChildViewById(rootView, id);
      if (cachePurgeSelectAll == null) {
        break missingId;
      }

      id = R.id.cache_purge_select_belgique;
      ImageButton cachePurgeSelectBelgique = ViewBindings.findChildViewById(rootView, id);
      if (cachePurgeSelectBelgique == null) {
        break missingId;
      }

      id = R.id.cache_purge_select_consultation;
      ImageButton cachePurgeSelectConsultation = ViewBindings.findChildViewById(rootView, id);
      if (cachePurgeSelectConsultation == null) {
        break missingId;
      }

      id = R.id.cache_purge_select_littoral;
      ImageButton cachePurgeSelectLittoral = ViewBindings.findChildViewById(rootView, id);
      if (cachePurgeSelectLittoral == null) {
        break missingId;
      }

      id = R.id.cache_purge_select_oaci;
      ImageButton cachePurgeSelectOaci = ViewBindings.findChildViewById(rootView, id);
      if (cachePurgeSelectOaci == null) {
        break missingId;
      }

      id = R.id.cache_purge_select_provision;
      ImageButton cachePurgeSelectProvision = ViewBindings.findChildViewById(rootView, id);
      if (cachePurgeSelectProvision == null) {
        break missingId;
      }

      id = R.id.cache_purge_select_suisse;
      ImageButton cachePurgeSelectSuisse = ViewBindings.findChildViewById(rootView, id);
      if (cachePurgeSelectSuisse == null) {
        break missingId;
      }

      id = R.id.cache_purger;
      Button cachePurger = ViewBindings.findChildViewById(rootView, id);
      if (cachePurger == null) {
        break missingId;
      }

      // infosCache has no lookup of its own: it is the root itself, cast to ScrollView. A root of
      // another type fails here with ClassCastException, before the remaining ids are checked.
      ScrollView infosCache = (ScrollView) rootView;

      id = R.id.purge_test_tmp;
      LinearLayout purgeTestTmp = ViewBindings.findChildViewById(rootView, id);
      if (purgeTestTmp == null) {
        break missingId;
      }

      id = R.id.texte_limite_date;
      TextView texteLimiteDate = ViewBindings.findChildViewById(rootView, id);
      if (texteLimiteDate == null) {
        break missingId;
      }

      id = R.id.total_operation_all;
      TextView totalOperationAll = ViewBindings.findChildViewById(rootView, id);
      if (totalOperationAll == null) {
        break missingId;
      }

      id = R.id.total_operation_belgique;
      TextView totalOperationBelgique = ViewBindings.findChildViewById(rootView, id);
      if (totalOperationBelgique == null) {
        break missingId;
      }

      id = R.id.total_operation_consultation;
      TextView totalOperationConsultation = ViewBindings.findChildViewById(rootView, id);
      if (totalOperationConsultation == null) {
        break missingId;
      }

      id = R.id.total_operation_littoral;
      TextView totalOperationLittoral = ViewBindings.findChildViewById(rootView, id);
      if (totalOperationLittoral == null) {
        break missingId;
      }

      id = R.id.total_operation_oaci;
      TextView totalOperationOaci = ViewBindings.findChildViewById(rootView, id);
      if (totalOperationOaci == null) {
        break missingId;
      }

      id = R.id.total_operation_provision;
      TextView totalOperationProvision = ViewBindings.findChildViewById(rootView, id);
      if (totalOperationProvision == null) {
        break missingId;
      }

      id = R.id.total_operation_suisse;
      // Last required lookup; reaching the return below means every id above was found.
      TextView totalOperationSuisse = ViewBindings.findChildViewById(rootView, id);
      if (totalOperationSuisse == null) {
        break missingId;
      }

      // Passes rootView twice, once as the root and once as infosCache; the argument order must
      // match the constructor's parameter list, since many neighbours share a type and a swap
      // would still compile.
      return new PurgeCacheBinding((ScrollView) rootView, cachePurgeChoisirEcheance,
          cachePurgeChoisirEchelle, cachePurgeChoisirTaille, cachePurgeChoisirTerritoire,
          cachePurgeDateLimit, cachePurgeIgnoreEchelle, cachePurgeIgnoreNonvue,
          cachePurgeIgnoreTerritoire, cachePurgeSelectAll, cachePurgeSelectBelgique,
          cachePurgeSelectConsultation, cachePurgeSelectLittoral, cachePurgeSelectOaci,
          cachePurgeSelectProvision, cachePurgeSelectSuisse, cachePurger, infosCache, purgeTestTmp,
          texteLimiteDate, totalOperationAll, totalOperationBelgique, totalOperationConsultation,
          totalOperationLittoral, totalOperationOaci, totalOperationProvision, totalOperationSuisse);
    }
    // Reached only through a break, so id holds the first id whose lookup returned null;
    // getResourceName turns it into its package:type/name form for the message, so a missing
    // cache_purger gives a name ending in id/cache_purger.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers of bind and inflate never receive a partly
    // filled binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
