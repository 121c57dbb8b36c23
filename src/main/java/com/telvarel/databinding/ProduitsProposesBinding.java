/*
 * Binds the produits_proposes layout, holding typed references to seventeen children of its root
 * LinearLayout: three RecyclerViews, five Buttons, four TextViews, a nested LinearLayout, a
 * NestedScrollView, a ClearableEditText, a ProgressBar and a MaterialToolbar. Both inflate
 * overloads funnel into bind. bind looks up every child by id in declaration order and builds the
 * binding only when none is null. Otherwise it throws a NullPointerException naming the first
 * missing id. Unlike the dock bindings, no public field aliases the root; each one is a separate
 * descendant found by id.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.MaterialToolbar;
import com.telvarel.ClearableEditText;
import com.telvarel.R;

public final class ProduitsProposesBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView abonnement;

  @NonNull
  public final RecyclerView abonnementAutres;

  @NonNull
  public final Button getJeton;

  /**
   * This is a LinearLayout found by id under the root, so it is a different view from the root
   * LinearLayout returned by getRoot.
   */
  @NonNull
  public final LinearLayout licencegratuite;

  @NonNull
  public final Button migrer;

  @NonNull
  public final RecyclerView modules;

  @NonNull
  public final TextView oneTimeProductDescription;

  @NonNull
  public final TextView oneTimeProductHeader;

  @NonNull
  public final Button produitAcquis;

  @NonNull
  public final TextView produitGratuitDate;

  @NonNull
  public final TextView produitGratuitNom;

  /**
   * This scroll view is a child found by id, not the root, so scrolling it leaves the toolbar and
   * other siblings of the root in place.
   */
  @NonNull
  public final NestedScrollView produitsProposes;

  @NonNull
  public final Button purchaseRestoreButton;

  @NonNull
  public final ClearableEditText saisieJeton;

  @NonNull
  public final ProgressBar storeProgressIndicator;

  @NonNull
  public final MaterialToolbar storeToolbar;

  @NonNull
  public final Button suspendreReactiver;

  private ProduitsProposesBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView abonnement,
      @NonNull RecyclerView abonnementAutres, @NonNull Button getJeton,
      @NonNull LinearLayout licencegratuite, @NonNull Button migrer, @NonNull RecyclerView modules,
      @NonNull TextView oneTimeProductDescription, @NonNull TextView oneTimeProductHeader,
      @NonNull Button produitAcquis, @NonNull TextView produitGratuitDate,
      @NonNull TextView produitGratuitNom, @NonNull NestedScrollView produitsProposes,
      @NonNull Button purchaseRestoreButton, @NonNull ClearableEditText saisieJeton,
      @NonNull ProgressBar storeProgressIndicator, @NonNull MaterialToolbar storeToolbar,
      @NonNull Button suspendreReactiver) {
    this.rootView = rootView;
    this.abonnement = abonnement;
    this.abonnementAutres = abonnementAutres;
    this.getJeton = getJeton;
    this.licencegratuite = licencegratuite;
    this.migrer = migrer;
    this.modules = modules;
    this.oneTimeProductDescription = oneTimeProductDescription;
    this.oneTimeProductHeader = oneTimeProductHeader;
    this.produitAcquis = produitAcquis;
    this.produitGratuitDate = produitGratuitDate;
    this.produitGratuitNom = produitGratuitNom;
    this.produitsProposes = produitsProposes;
    this.purchaseRestoreButton = purchaseRestoreButton;
    this.saisieJeton = saisieJeton;
    this.storeProgressIndicator = storeProgressIndicator;
    this.storeToolbar = storeToolbar;
    this.suspendreReactiver = suspendreReactiver;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ProduitsProposesBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates with a null parent and no attachment, so the caller gets a detached
    // tree and must add getRoot to a container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ProduitsProposesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false lets parent supply layout params without attaching. The explicit
    // addView below then attaches only on request and throws NullPointerException if parent is
    // null.
    View root = inflater.inflate(R.layout.produits_proposes, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ProduitsProposesBinding bind(@NonNull View rootView) {
    // A missing view breaks out of the block so its resource name can be reported.
    int id;
    // Each failed lookup breaks out with id set to the id just tried, so the lookup order decides
    // which name is reported. For example, if both get_jeton and migrer are missing, get_jeton is
    // tried first and is the one named.
    missingId: {
      id = R.id.abonnement;
      RecyclerView abonnement = ViewBindings.findChildViewById(rootView, id);
      if (abonnement == null) {
        break missingId;
      }

      id = R.id.abonnement_autres;
      RecyclerView abonnementAutres = ViewBindings.findChildViewById(rootView, id);
      if (abonnementAutres == null) {
        break missingId;
      }

      id = R.id.get_jeton;
      Button getJeton = ViewBindings.findChildViewById(rootView, id);
      if (getJeton == null) {
        break missingId;
      }

      id = R.id.licencegratuite;
      LinearLayout licencegratuite = ViewBindings.findChildViewById(rootView, id);
      if (licencegratuite == null) {
        break missingId;
      }

      id = R.id.migrer;
      Button migrer = ViewBindings.findChildViewById(rootView, id);
      if (migrer == null) {
        break missingId;
      }

      id = R.id.modules;
      RecyclerView modules = ViewBindings.findChildViewById(rootView, id);
      if (modules == null) {
        break missingId;
      }

      id = R.id.oneTimeProductDescription;
      TextView oneTimeProductDescription = ViewBindings.findChildViewById(rootView, id);
      if (oneTimeProductDescription == null) {
        break missingId;
      }

      id = R.id.oneTimeProductHeader;
      TextView oneTimeProductHeader = ViewBindings.findChildViewById(rootView, id);
      if (oneTimeProductHeader == null) {
        break missingId;
      }

      id = R.id.produit_acquis;
      Button produitAcquis = ViewBindings.findChildViewById(rootView, id);
      if (produitAcquis == null) {
        break missingId;
      }

      id = R.id.produit_gratuit_date;
      TextView produitGratuitDate = ViewBindings.findChildViewById(rootView, id);
      if (produitGratuitDate == null) {
        break missingId;
      }

      id = R.id.produit_gratuit_nom;
      TextView produitGratuitNom = ViewBindings.findChildViewById(rootView, id);
      if (produitGratuitNom == null) {
        break missingId;
      }

      id = R.id.produits_proposes;
      NestedScrollView produitsProposes = ViewBindings.findChildViewById(rootView, id);
      if (produitsProposes == null) {
        break missingId;
      }

      id = R.id.purchaseRestoreButton;
      Button purchaseRestoreButton = ViewBindings.findChildViewById(rootView, id);
      if (purchaseRestoreButton == null) {
        break missingId;
      }

      id = R.id.saisie_jeton;
      // The result is cast implicitly to ClearableEditText, so a plain EditText under saisie_jeton
      // would fail with ClassCastException instead of being reported as missing.
      ClearableEditText saisieJeton = ViewBindings.findChildViewById(rootView, id);
      if (saisieJeton == null) {
        break missingId;
      }

      id = R.id.storeProgressIndicator;
      ProgressBar storeProgressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (storeProgressIndicator == null) {
        break missingId;
      }

      id = R.id.storeToolbar;
      MaterialToolbar storeToolbar = ViewBindings.findChildViewById(rootView, id);
      if (storeToolbar == null) {
        break missingId;
      }

      id = R.id.suspendre_reactiver;
      Button suspendreReactiver = ViewBindings.findChildViewById(rootView, id);
      if (suspendreReactiver == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all lookups. A root of another type
      // passes every lookup and then fails with ClassCastException at this point.
      return new ProduitsProposesBinding((LinearLayout) rootView, abonnement, abonnementAutres,
          getJeton, licencegratuite, migrer, modules, oneTimeProductDescription,
          oneTimeProductHeader, produitAcquis, produitGratuitDate, produitGratuitNom,
          produitsProposes, purchaseRestoreButton, saisieJeton, storeProgressIndicator, storeToolbar,
          suspendreReactiver);
    }
    // getResourceName converts the int id into a full resource name for the message and throws
    // Resources.NotFoundException if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
