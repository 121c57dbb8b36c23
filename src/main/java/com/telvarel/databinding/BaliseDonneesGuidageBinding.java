/*
 * Wraps one inflated guidance-beacon form layout and gives typed access to its views: four
 * dist_pre radio buttons, two radio groups, a spoken-message spinner, a ClearableEditText for a
 * new message, and buttons to speak, validate or delete a message. The inflate overloads inflate
 * the layout and pass its root to bind. bind looks up every view by id and builds the object only
 * when all thirteen are found, so callers never see a null field. It holds no other state; each
 * instance refers to one view tree.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.ClearableEditText;
import com.telvarel.R;

/**
 * Created only by bind, after every child lookup has succeeded, so each public field refers to a
 * live view inside the tree returned by getRoot.
 */
public final class BaliseDonneesGuidageBinding implements ViewBinding {
  /**
   * The inflated LinearLayout itself; bind casts it and does not search for it by id.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RadioButton distPre0;

  @NonNull
  public final RadioButton distPre1;

  @NonNull
  public final RadioButton distPre2;

  @NonNull
  public final RadioButton distPre3;

  @NonNull
  public final RadioGroup guidageDistancePreaanonce;

  @NonNull
  public final Button guidageEnoncer;

  @NonNull
  public final Spinner guidageMessageAudio;

  /**
   * Typed as the app's ClearableEditText, so bind throws ClassCastException if the layout holds
   * another view class under this id.
   */
  @NonNull
  public final ClearableEditText guidageNouveauMessageAudio;

  @NonNull
  public final ImageButton guidageSupprimerMessageAudio;

  @NonNull
  public final RadioGroup guidageTypeBalise;

  @NonNull
  public final Button guidageValiderMessageAudio;

  @NonNull
  public final RadioButton radio0;

  @NonNull
  public final RadioButton radio1;

  /**
   * Private, so bind is the only way to build an instance.
   */
  private BaliseDonneesGuidageBinding(@NonNull LinearLayout rootView, @NonNull RadioButton distPre0,
      @NonNull RadioButton distPre1, @NonNull RadioButton distPre2, @NonNull RadioButton distPre3,
      @NonNull RadioGroup guidageDistancePreaanonce, @NonNull Button guidageEnoncer,
      @NonNull Spinner guidageMessageAudio, @NonNull ClearableEditText guidageNouveauMessageAudio,
      @NonNull ImageButton guidageSupprimerMessageAudio, @NonNull RadioGroup guidageTypeBalise,
      @NonNull Button guidageValiderMessageAudio, @NonNull RadioButton radio0,
      @NonNull RadioButton radio1) {
    this.rootView = rootView;
    this.distPre0 = distPre0;
    this.distPre1 = distPre1;
    this.distPre2 = distPre2;
    this.distPre3 = distPre3;
    this.guidageDistancePreaanonce = guidageDistancePreaanonce;
    this.guidageEnoncer = guidageEnoncer;
    this.guidageMessageAudio = guidageMessageAudio;
    this.guidageNouveauMessageAudio = guidageNouveauMessageAudio;
    this.guidageSupprimerMessageAudio = guidageSupprimerMessageAudio;
    this.guidageTypeBalise = guidageTypeBalise;
    this.guidageValiderMessageAudio = guidageValiderMessageAudio;
    this.radio0 = radio0;
    this.radio1 = radio1;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the layout's root layout_ attributes have no parent to produce
   * LayoutParams; the caller attaches getRoot() itself.
   */
  @NonNull
  public static BaliseDonneesGuidageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * attachToParent true needs a non-null parent, because parent.addView is then called directly.
   */
  @NonNull
  public static BaliseDonneesGuidageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the inflated root; with true, LayoutInflater would
    // return the parent, and bind would search the wrong view.
    View root = inflater.inflate(R.layout.balise_donnees_guidage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Any failed lookup in bind surfaces here as an exception from inflate.
    return bind(root);
  }

  /**
   * Also usable on a view that is already inflated, as long as its id tree matches the layout.
   */
  @NonNull
  public static BaliseDonneesGuidageBinding bind(@NonNull View rootView) {
    // Looks up each required view; the first missing one is reported by its resource name.
    int id;
    // Any break leaves the block and skips the return, so control reaches the throw with id still
    // holding the last id tried. For example, if dist_pre_2 is absent, the first three lookups
    // pass, id is R.id.dist_pre_2, and that name goes into the message.
    missingId: {
      id = R.id.dist_pre_0;
      RadioButton distPre0 = ViewBindings.findChildViewById(rootView, id);
      if (distPre0 == null) {
        break missingId;
      }

      id = R.id.dist_pre_1;
      RadioButton distPre1 = ViewBindings.findChildViewById(rootView, id);
      if (distPre1 == null) {
        break missingId;
      }

      id = R.id.dist_pre_2;
      RadioButton distPre2 = ViewBindings.findChildViewById(rootView, id);
      if (distPre2 == null) {
        break missingId;
      }

      id = R.id.dist_pre_3;
      RadioButton distPre3 = ViewBindings.findChildViewById(rootView, id);
      if (distPre3 == null) {
        break missingId;
      }

      id = R.id.guidage_distance_preaanonce;
      RadioGroup guidageDistancePreaanonce = ViewBindings.findChildViewById(rootView, id);
      if (guidageDistancePreaanonce == null) {
        break missingId;
      }

      id = R.id.guidage_enoncer;
      Button guidageEnoncer = ViewBindings.findChildViewById(rootView, id);
      if (guidageEnoncer == null) {
        break missingId;
      }

      id = R.id.guidage_message_audio;
      Spinner guidageMessageAudio = ViewBindings.findChildViewById(rootView, id);
      if (guidageMessageAudio == null) {
        break missingId;
      }

      id = R.id.guidage_nouveau_message_audio;
      ClearableEditText guidageNouveauMessageAudio = ViewBindings.findChildViewById(rootView, id);
      if (guidageNouveauMessageAudio == null) {
        break missingId;
      }

      id = R.id.guidage_supprimer_message_audio;
      ImageButton guidageSupprimerMessageAudio = ViewBindings.findChildViewById(rootView, id);
      if (guidageSupprimerMessageAudio == null) {
        break missingId;
      }

      id = R.id.guidage_type_balise;
      RadioGroup guidageTypeBalise = ViewBindings.findChildViewById(rootView, id);
      if (guidageTypeBalise == null) {
        break missingId;
      }

      id = R.id.guidage_valider_message_audio;
      Button guidageValiderMessageAudio = ViewBindings.findChildViewById(rootView, id);
      if (guidageValiderMessageAudio == null) {
        break missingId;
      }

      id = R.id.radio0;
      RadioButton radio0 = ViewBindings.findChildViewById(rootView, id);
      if (radio0 == null) {
        break missingId;
      }

      id = R.id.radio1;
      RadioButton radio1 = ViewBindings.findChildViewById(rootView, id);
      if (radio1 == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout's root is not a LinearLayout.
      return new BaliseDonneesGuidageBinding((LinearLayout) rootView, distPre0, distPre1, distPre2,
          distPre3, guidageDistancePreaanonce, guidageEnoncer, guidageMessageAudio,
          guidageNouveauMessageAudio, guidageSupprimerMessageAudio, guidageTypeBalise,
          guidageValiderMessageAudio, radio0, radio1);
    }
    // getResourceName gives the full package:type/entry name, so the message ends in id/dist_pre_2
    // for the example above.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
