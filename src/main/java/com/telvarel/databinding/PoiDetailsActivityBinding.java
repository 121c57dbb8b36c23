/*
 * Gives typed access to every view of the poi_details_activity layout, a ScrollView whose
 * descendants are buttons, image buttons, text views and editors. Either inflate overload builds
 * the tree and delegates to bind. bind resolves thirty-seven children by id in a fixed order and
 * builds the holder only when all of them are present. Otherwise it throws, naming the first id
 * that was missing. The holder keeps no other state: each field is final and set once in the
 * private constructor, so a view replaced in the tree later is not reflected here.
 */
package com.telvarel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.telvarel.ClearableEditText;
import com.telvarel.R;

/**
 * Instances exist only through bind. The private constructor relies on every argument having
 * already been checked for null.
 */
public final class PoiDetailsActivityBinding implements ViewBinding {

  /**
   * This is the top of the layout and the same object as repereDetail; getRoot returns it.
   */
  @NonNull

  private final ScrollView rootView;

  @NonNull

  public final Button consolidateAltitude;

  @NonNull

  public final Button geolocaliser;

  @NonNull

  public final TextView infoGeolocAdresse;

  @NonNull

  public final TextView infoGeolocCadastre;

  @NonNull

  public final ImageButton repereAfficher;

  @NonNull

  public final TextView repereAltitude;

  @NonNull

  public final TextView repereCategorie;

  @NonNull

  public final Button repereCouleur;

  @NonNull

  public final ImageButton repereDeletePhoto;

  /**
   * This is not a separate descendant: bind casts the root to fill it, so it and getRoot() always
   * refer to one ScrollView.
   */
  @NonNull

  public final ScrollView repereDetail;

  @NonNull

  public final TextView repereDoc;

  /**
   * This is a plain EditText, unlike the title and subtitle editors, which are declared as
   * ClearableEditText.
   */
  @NonNull

  public final EditText repereDocEditor;

  @NonNull

  public final Button repereEditerCategorie;

  @NonNull

  public final Button repereEditerDoc;

  /**
   * Position slots 1 to 4 each have a Button here, plus a TextView and an EditText further down.
   * The numeric suffix pairs them, and bind resolves each group in ascending order.
   */
  @NonNull

  public final Button repereEditerPosition1;

  @NonNull

  public final Button repereEditerPosition2;

  @NonNull

  public final Button repereEditerPosition3;

  @NonNull

  public final Button repereEditerPosition4;

  @NonNull

  public final Button repereEditerTitre;

  @NonNull

  public final Button repereExporterIgn;

  @NonNull

  public final ImageButton repereMasquer;

  @NonNull

  public final ImageButton reperePhoto;

  @NonNull

  public final TextView reperePosition1;

  @NonNull

  public final EditText reperePosition1Editor;

  @NonNull

  public final TextView reperePosition2;

  @NonNull

  public final EditText reperePosition2Editor;

  @NonNull

  public final TextView reperePosition3;

  @NonNull

  public final EditText reperePosition3Editor;

  @NonNull

  public final TextView reperePosition4;

  @NonNull

  public final EditText reperePosition4Editor;

  @NonNull

  public final ImageButton reperePrendrePhoto;

  @NonNull

  public final ImageButton repereSediriger;

  @NonNull

  public final TextView repereSousTitre;

  /**
   * Declared as ClearableEditText, so the view with this id must be of that class or a subclass,
   * or bind fails with ClassCastException.
   */
  @NonNull

  public final ClearableEditText repereSousTitreEditor;

  @NonNull

  public final ImageButton repereSupprimer;

  @NonNull

  public final TextView repereTitre;

  @NonNull

  public final ClearableEditText repereTitreEditor;

  @NonNull

  public final ImageButton shareWaypointButton;

  /**
   * Arguments follow the alphabetical order of the field names, and the call in bind must keep
   * exactly this order. Many neighbouring parameters share a type, so swapping two of them would
   * still compile and would bind the wrong view.
   */
  private PoiDetailsActivityBinding(@NonNull ScrollView rootView,
      @NonNull Button consolidateAltitude, @NonNull Button geolocaliser,
      @NonNull TextView infoGeolocAdresse, @NonNull TextView infoGeolocCadastre,
      @NonNull ImageButton repereAfficher, @NonNull TextView repereAltitude,
      @NonNull TextView repereCategorie, @NonNull Button repereCouleur,
      @NonNull ImageButton repereDeletePhoto, @NonNull ScrollView repereDetail,
      @NonNull TextView repereDoc, @NonNull EditText repereDocEditor,
      @NonNull Button repereEditerCategorie, @NonNull Button repereEditerDoc,
      @NonNull Button repereEditerPosition1, @NonNull Button repereEditerPosition2,
      @NonNull Button repereEditerPosition3, @NonNull Button repereEditerPosition4,
      @NonNull Button repereEditerTitre, @NonNull Button repereExporterIgn,
      @NonNull ImageButton repereMasquer, @NonNull ImageButton reperePhoto,
      @NonNull TextView reperePosition1, @NonNull EditText reperePosition1Editor,
      @NonNull TextView reperePosition2, @NonNull EditText reperePosition2Editor,
      @NonNull TextView reperePosition3, @NonNull EditText reperePosition3Editor,
      @NonNull TextView reperePosition4, @NonNull EditText reperePosition4Editor,
      @NonNull ImageButton reperePrendrePhoto, @NonNull ImageButton repereSediriger,
      @NonNull TextView repereSousTitre, @NonNull ClearableEditText repereSousTitreEditor,
      @NonNull ImageButton repereSupprimer, @NonNull TextView repereTitre,
      @NonNull ClearableEditText repereTitreEditor, @NonNull ImageButton shareWaypointButton) {

    this.rootView = rootView;

    this.consolidateAltitude = consolidateAltitude;

    this.geolocaliser = geolocaliser;

    this.infoGeolocAdresse = infoGeolocAdresse;

    this.infoGeolocCadastre = infoGeolocCadastre;

    this.repereAfficher = repereAfficher;

    this.repereAltitude = repereAltitude;

    this.repereCategorie = repereCategorie;

    this.repereCouleur = repereCouleur;

    this.repereDeletePhoto = repereDeletePhoto;

    this.repereDetail = repereDetail;

    this.repereDoc = repereDoc;

    this.repereDocEditor = repereDocEditor;

    this.repereEditerCategorie = repereEditerCategorie;

    this.repereEditerDoc = repereEditerDoc;

    this.repereEditerPosition1 = repereEditerPosition1;

    this.repereEditerPosition2 = repereEditerPosition2;

    this.repereEditerPosition3 = repereEditerPosition3;

    this.repereEditerPosition4 = repereEditerPosition4;

    this.repereEditerTitre = repereEditerTitre;

    this.repereExporterIgn = repereExporterIgn;

    this.repereMasquer = repereMasquer;

    this.reperePhoto = reperePhoto;

    this.reperePosition1 = reperePosition1;

    this.reperePosition1Editor = reperePosition1Editor;

    this.reperePosition2 = reperePosition2;

    this.reperePosition2Editor = reperePosition2Editor;

    this.reperePosition3 = reperePosition3;

    this.reperePosition3Editor = reperePosition3Editor;

    this.reperePosition4 = reperePosition4;

    this.reperePosition4Editor = reperePosition4Editor;

    this.reperePrendrePhoto = reperePrendrePhoto;

    this.repereSediriger = repereSediriger;

    this.repereSousTitre = repereSousTitre;

    this.repereSousTitreEditor = repereSousTitreEditor;

    this.repereSupprimer = repereSupprimer;

    this.repereTitre = repereTitre;

    this.repereTitreEditor = repereTitreEditor;

    this.shareWaypointButton = shareWaypointButton;

  }

  /**
   * Returns the top ScrollView with its own type, as a covariant override of the View that
   * ViewBinding requires.
   */
  @Override

  @NonNull

  public ScrollView getRoot() {

    return rootView;

  }

  @NonNull

  public static PoiDetailsActivityBinding inflate(@NonNull LayoutInflater inflater) {

    // Equivalent to inflating with no parent and no attachment. The returned root has no parent,
    // and there is no container to build layout parameters for the layout's root attributes.
    return inflate(inflater, null, false);

  }

  @NonNull

  public static PoiDetailsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {

    // Attachment is always false here so the inflater returns the layout's root rather than the
    // parent. bind needs that root to find the children and to cast it to ScrollView. parent is
    // still passed so layout parameters are built for it.
    View root = inflater.inflate(R.layout.poi_details_activity, parent, false);

    if (attachToParent) {

      // This runs only on request, after inflation. attachToParent true with a null parent throws
      // NullPointerException here.
      parent.addView(root);

    }

    // bind receives the inflated layout root in both branches, so attaching first does not affect
    // the lookups.
    return bind(root);

  }

  @NonNull

  public static PoiDetailsActivityBinding bind(@NonNull View rootView) {

    // The body of this method is generated in a way you would not otherwise write.

    int id;

    // The labeled block is the single failure exit. Any null lookup breaks out to the code after
    // it, and only a complete pass reaches the return inside.
    missingId: {

      // Setting id before every lookup keeps it pointing at the view being searched, so the error
      // message below always names the one that failed.
      id = R.id.consolidate_altitude;

      // The generic lookup returns null when no descendant has the id. If one exists but is not a
      // Button, the assignment throws ClassCastException and the missing-id message is never
      // produced.
      Button consolidateAltitude = ViewBindings.findChildViewById(rootView, id);

      if (consolidateAltitude == null) {

        break missingId;

      }

      id = R.id.geolocaliser;

      Button geolocaliser = ViewBindings.findChildViewById(rootView, id);

      if (geolocaliser == null) {

        break missingId;

      }

      id = R.id.info_geoloc_adresse;

      TextView infoGeolocAdresse = ViewBindings.findChildViewById(rootView, id);

      if (infoGeolocAdresse == null) {

        break missingId;

      }

      id = R.id.info_geoloc_cadastre;

      TextView infoGeolocCadastre = ViewBindings.findChildViewById(rootView, id);

      if (infoGeolocCadastre == null) {

        break missingId;

      }

      id = R.id.repere_afficher;

      ImageButton repereAfficher = ViewBindings.findChildViewById(rootView, id);

      if (repereAfficher == null) {

        break missingId;

      }

      id = R.id.repere_altitude;

      TextView repereAltitude = ViewBindings.findChildViewById(rootView, id);

      if (repereAltitude == null) {

        break missingId;

      }

      id = R.id.repere_categorie;

      TextView repereCategorie = ViewBindings.findChildViewById(rootView, id);

      if (repereCategorie == null) {

        break missingId;

      }

      id = R.id.repere_couleur;

      Button repereCouleur = ViewBindings.findChildViewById(rootView, id);

      if (repereCouleur == null) {

        break missingId;

      }

      id = R.id.repere_delete_photo;

      ImageButton repereDeletePhoto = ViewBindings.findChildViewById(rootView, id);

      if (repereDeletePhoto == null) {

        break missingId;

      }

      // This field is taken from the root by cast instead of a lookup, so it cannot trigger the
      // break. A root that is not a ScrollView throws ClassCastException at this line, after the
      // first nine lookups have passed.
      ScrollView repereDetail = (ScrollView) rootView;

      id = R.id.repere_doc;

      TextView repereDoc = ViewBindings.findChildViewById(rootView, id);

      if (repereDoc == null) {

        break missingId;

      }

      id = R.id.repere_doc_editor;

      EditText repereDocEditor = ViewBindings.findChildViewById(rootView, id);

      if (repereDocEditor == null) {

        break missingId;

      }

      id = R.id.repere_editer_categorie;

      Button repereEditerCategorie = ViewBindings.findChildViewById(rootView, id);

      if (repereEditerCategorie == null) {

        break missingId;

      }

      id = R.id.repere_editer_doc;

      Button repereEditerDoc = ViewBindings.findChildViewById(rootView, id);

      if (repereEditerDoc == null) {

        break missingId;

      }

      id = R.id.repere_editer_position1;

      Button repereEditerPosition1 = ViewBindings.findChildViewById(rootView, id);

      if (repereEditerPosition1 == null) {

        break missingId;

      }

      id = R.id.repere_editer_position2;

      Button repereEditerPosition2 = ViewBindings.findChildViewById(rootView, id);

      if (repereEditerPosition2 == null) {

        break missingId;

      }

      id = R.id.repere_editer_position3;

      Button repereEditerPosition3 = ViewBindings.findChildViewById(rootView, id);

      if (repereEditerPosition3 == null) {

        break missingId;

      }

      id = R.id.repere_editer_position4;

      Button repereEditerPosition4 = ViewBindings.findChildViewById(rootView, id);

      if (repereEditerPosition4 == null) {

        break missingId;

      }

      id = R.id.repere_editer_titre;

      Button repereEditerTitre = ViewBindings.findChildViewById(rootView, id);

      if (repereEditerTitre == null) {

        break missingId;

      }

      id = R.id.repere_exporter_ign;

      Button repereExporterIgn = ViewBindings.findChildViewById(rootView, id);

      if (repereExporterIgn == null) {

        break missingId;

      }

      id = R.id.repere_masquer;

      ImageButton repereMasquer = ViewBindings.findChildViewById(rootView, id);

      if (repereMasquer == null) {

        break missingId;

      }

      id = R.id.repere_photo;

      ImageButton reperePhoto = ViewBindings.findChildViewById(rootView, id);

      if (reperePhoto == null) {

        break missingId;

      }

      // Each position display is looked up just before its editor. If a whole pair is absent, the
      // display's id is the one reported.
      id = R.id.repere_position1;

      TextView reperePosition1 = ViewBindings.findChildViewById(rootView, id);

      if (reperePosition1 == null) {

        break missingId;

      }

      id = R.id.repere_position1_editor;

      EditText reperePosition1Editor = ViewBindings.findChildViewById(rootView, id);

      if (reperePosition1Editor == null) {

        break missingId;

      }

      id = R.id.repere_position2;

      TextView reperePosition2 = ViewBindings.findChildViewById(rootView, id);

      if (reperePosition2 == null) {

        break missingId;

      }

      id = R.id.repere_position2_editor;

      EditText reperePosition2Editor = ViewBindings.findChildViewById(rootView, id);

      if (reperePosition2Editor == null) {

        break missingId;

      }

      id = R.id.repere_position3;

      TextView reperePosition3 = ViewBindings.findChildViewById(rootView, id);

      if (reperePosition3 == null) {

        break missingId;

      }

      id = R.id.repere_position3_editor;

      EditText reperePosition3Editor = ViewBindings.findChildViewById(rootView, id);

      if (reperePosition3Editor == null) {

        break missingId;

      }

      id = R.id.repere_position4;

      TextView reperePosition4 = ViewBindings.findChildViewById(rootView, id);

      if (reperePosition4 == null) {

        break missingId;

      }

      id = R.id.repere_position4_editor;

      EditText reperePosition4Editor = ViewBindings.findChildViewById(rootView, id);

      if (reperePosition4Editor == null) {

        break missingId;

      }

      id = R.id.repere_prendre_photo;

      ImageButton reperePrendrePhoto = ViewBindings.findChildViewById(rootView, id);

      if (reperePrendrePhoto == null) {

        break missingId;

      }

      id = R.id.repere_sediriger;

      ImageButton repereSediriger = ViewBindings.findChildViewById(rootView, id);

      if (repereSediriger == null) {

        break missingId;

      }

      id = R.id.repere_sous_titre;

      TextView repereSousTitre = ViewBindings.findChildViewById(rootView, id);

      if (repereSousTitre == null) {

        break missingId;

      }

      id = R.id.repere_sous_titre_editor;

      ClearableEditText repereSousTitreEditor = ViewBindings.findChildViewById(rootView, id);

      if (repereSousTitreEditor == null) {

        break missingId;

      }

      id = R.id.repere_supprimer;

      ImageButton repereSupprimer = ViewBindings.findChildViewById(rootView, id);

      if (repereSupprimer == null) {

        break missingId;

      }

      id = R.id.repere_titre;

      TextView repereTitre = ViewBindings.findChildViewById(rootView, id);

      if (repereTitre == null) {

        break missingId;

      }

      // Like the subtitle editor, this lookup must find a ClearableEditText. A plain EditText with
      // this id fails on the cast rather than on the null check.
      id = R.id.repere_titre_editor;

      ClearableEditText repereTitreEditor = ViewBindings.findChildViewById(rootView, id);

      if (repereTitreEditor == null) {

        break missingId;

      }

      // This is the last lookup. Its id is the only camel-case one, so a failure message would
      // name shareWaypointButton as written.
      id = R.id.shareWaypointButton;

      ImageButton shareWaypointButton = ViewBindings.findChildViewById(rootView, id);

      if (shareWaypointButton == null) {

        break missingId;

      }

      // This line is reached only after all thirty-seven lookups succeed, so every argument is
      // non-null as the annotations require. rootView is cast again for the first argument, and
      // repereDetail passes the same object.
      return new PoiDetailsActivityBinding((ScrollView) rootView, consolidateAltitude, geolocaliser,
          infoGeolocAdresse, infoGeolocCadastre, repereAfficher, repereAltitude, repereCategorie,
          repereCouleur, repereDeletePhoto, repereDetail, repereDoc, repereDocEditor,
          repereEditerCategorie, repereEditerDoc, repereEditerPosition1, repereEditerPosition2,
          repereEditerPosition3, repereEditerPosition4, repereEditerTitre, repereExporterIgn,
          repereMasquer, reperePhoto, reperePosition1, reperePosition1Editor, reperePosition2,
          reperePosition2Editor, reperePosition3, reperePosition3Editor, reperePosition4,
          reperePosition4Editor, reperePrendrePhoto, repereSediriger, repereSousTitre,
          repereSousTitreEditor, repereSupprimer, repereTitre, repereTitreEditor,
          shareWaypointButton);

    }

    // Worked case: a layout lacking only repere_photo passes the first twenty lookups and breaks
    // with id set to R.id.repere_photo. The message then ends in a name of the form
    // package:id/repere_photo. If repere_titre were also missing, it would stay unreported,
    // because checking stops at the first gap.
    String missingId = rootView.getResources().getResourceName(id);

    // The exception carries the fixed prefix followed by the resource name. getResourceName itself
    // throws Resources.NotFoundException if id is not a valid resource.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));

  }

}
