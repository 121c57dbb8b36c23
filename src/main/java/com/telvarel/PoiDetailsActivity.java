/*
 * Shows and edits one point of interest, the store's current repère, which onCreate reads once
 * from the track layer and keeps in currentPoi. onCreate fills the labels and hidden editors,
 * hides controls according to the point's class, category and the store's current group, and then
 * wires every button; each handler writes its change straight into currentPoi or the store. Taking
 * a photo runs getCameraPermissions, then onRequestPermissionsResult if a request was needed, then
 * takePhoto, then onActivityResult, with previousPhoto shared between the last two.
 * Reverse-geocoding results come back from the view model through handleViewState. The static
 * instance points at this activity from onCreate until onDestroy.
 */
package com.telvarel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.lifecycle.ViewModelProvider;

import com.telvarel.common.domain.Coordinates;
import com.telvarel.common.presentation.BaseViewAction;
import com.telvarel.common.presentation.BaseViewModel;
import com.telvarel.common.presentation.dialogs.SelectColorBottomSheet;
import com.telvarel.pois.details.PoiDetailsActivityExtKt;
import com.telvarel.pois.details.PoiDetailsViewModel;
import com.telvarel.pois.details.PoiDetailsViewState;
import com.telvarel.settings.IntSetting;
import com.telvarel.settings.data.SettingsRepository;
import com.telvarel.share.Location;
import com.telvarel.share.WaypointGPXExporter;
import com.telvarel.share.WaypointToShare;
import com.telvarel.support.SystemInfoProvider;

import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.FieldPosition;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * Hilt-injected activity that renders PoiDetailsViewState. It also acts as the AltitudeClient
 * passed to consolider_altitude, which reports back through updateAltitude.
 */
@AndroidEntryPoint
@SuppressLint("SimpleDateFormat")
public class PoiDetailsActivity extends Hilt_PoiDetailsActivity<PoiDetailsViewState, BaseViewAction>
	implements AltitudeClient, ActivityCompat.OnRequestPermissionsResultCallback
{
	private final static Logger logger = Logger.getLogger(PoiDetailsActivity.class);
	/**
	 * Assigned in onCreate before initStateAndActionFlows runs, so getViewModel returns null only
	 * before onCreate.
	 */
	private PoiDetailsViewModel viewModel;

	@Override
	protected BaseViewModel<PoiDetailsViewState, BaseViewAction> getViewModel() { return viewModel; }

    /**
     * The point on screen, taken from magasin.getRepereCour() in onCreate and never replaced.
     * Every edit, move, hide and delete acts on this same object.
     */
    Repere_pos currentPoi;
	
	TextView	repereTitre;
	TextView	repereSousTitre;
	TextView	repereCategorie;
	TextView	reperePosition1;
	TextView	reperePosition2;
	TextView	reperePosition3;
	TextView	reperePosition4;
	TextView	repereDoc;
	TextView	repereAltitude;

	/**
	 * Each editor sits over the matching TextView, and each edit button swaps which of the pair is
	 * visible.
	 */
	EditText repereTitreEditor;
	EditText repereSousTitreEditor;
	EditText reperePosition1Editor;
	EditText reperePosition2Editor;
	EditText reperePosition3Editor;
	EditText reperePosition4Editor;
	EditText repereDocEditor;

	ImageButton reperePhoto;
	ImageButton repereDeletePhoto;
	ImageButton reperePrendrePhoto;
	ImageButton sediriger;
	ImageButton masquer;

	Button editerTitre;
	Button editerCouleur;
	Button editerPosition1;
	Button editerPosition2;
	Button editerPosition3;
	Button editerPosition4;
	Button editerCategorie;
	Button editerDoc;
	ImageButton afficher;
	ImageButton supprimer;
	ImageButton shareWaypointButton;
	Button exporterIGN;

	/**
	 * All of these dialogs are built once in onCreate and shown again on each click.
	 */
	AlertDialog dialogueChoisirGroupe;
	AlertDialog dialogueExportIGN;
	SelectionCoucheDialog dialogueSelectionCouche;
	AlertDialog colorPicker;
	/**
	 * For the title and notes buttons, true means the next click opens the editor and false means
	 * it saves. Every click flips the flag.
	 */
	boolean etatBoutonEditerTitre;
	boolean etatBoutonEditerPosition;
	boolean etatBoutonEditerDoc;

	Button btGeolocaliser;
	TextView infoGeolocAdresse;
	TextView infoGeolocCadastre;
	
	AlertDialog dialogConfirmationSuppression;
	ScrollView view;

	AlertDialog.Builder builder2;
	Button consoliderAltitude;
	
	DialogueSaisieIdIgn dlgSaisieIdIgn;
	
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no details screen is alive.
	 */
	public static PoiDetailsActivity	instance;
	private Handler handler;
	/**
	 * Filled by exporterPaletteCouleur and read later by mailExportGPX when the handler runs it.
	 */
	File 					exportfile;
	MyFile 					myExportFile;
	
	
    @Override
	public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.poi_details_activity);

		viewModel = new ViewModelProvider(this).get(PoiDetailsViewModel.class);

		initStateAndActionFlows();

		// Created on the UI thread, so runnables posted by exporterPaletteCouleur run on that
		// thread.
		handler = new Handler();

		instance = this;
		// Built once and reused by the show-on-map button through go(currentPoi).
		dialogueSelectionCouche = new SelectionCoucheDialog(this);
		
		// Retrouve les infos du repère courant
        view = (ScrollView) this.findViewById(R.id.repere_detail);

        Mag_reperes_traces magasin = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
        // The rest of onCreate dereferences currentPoi with no null check, so the store must
        // already hold a current repère when this screen opens.
        currentPoi = magasin.getRepereCour();
        
		// Les champs
		repereTitre = this.findViewById(R.id.repere_titre);
		repereSousTitre = this.findViewById(R.id.repere_sous_titre);
		repereCategorie = this.findViewById(R.id.repere_categorie);
		reperePosition1 = this.findViewById(R.id.repere_position1);
		reperePosition2 = this.findViewById(R.id.repere_position2);
		reperePosition3 = this.findViewById(R.id.repere_position3);
		reperePosition4 = this.findViewById(R.id.repere_position4);
		repereDoc = this.findViewById(R.id.repere_doc);
		repereAltitude = this.findViewById(R.id.repere_altitude);

		reperePhoto = this.findViewById(R.id.repere_photo);
		repereDeletePhoto = this.findViewById(R.id.repere_delete_photo);
		reperePrendrePhoto = this.findViewById(R.id.repere_prendre_photo);

		repereTitreEditor = this.findViewById(R.id.repere_titre_editor);
		repereSousTitreEditor = this.findViewById(R.id.repere_sous_titre_editor);
		reperePosition1Editor = this.findViewById(R.id.repere_position1_editor);
		reperePosition2Editor = this.findViewById(R.id.repere_position2_editor);
		reperePosition3Editor = this.findViewById(R.id.repere_position3_editor);
		reperePosition4Editor = this.findViewById(R.id.repere_position4_editor);

		repereDocEditor = this.findViewById(R.id.repere_doc_editor);

		editerCouleur = this.findViewById(R.id.repere_couleur);
		// Both the background colour and the tint are set from the point's colour; openColorPicker
		// repeats the same pair after a change.
		editerCouleur.setBackgroundColor(currentPoi.getColor());
		editerCouleur.setBackgroundTintList(ColorStateList.valueOf(currentPoi.getColor()));

		// Remplissage
		repereTitreEditor.setVisibility(View.INVISIBLE);
		repereSousTitreEditor.setVisibility(View.INVISIBLE);
		reperePosition1Editor.setVisibility(View.INVISIBLE);
		reperePosition2Editor.setVisibility(View.INVISIBLE);
		reperePosition3Editor.setVisibility(View.INVISIBLE);
		reperePosition4Editor.setVisibility(View.INVISIBLE);
		repereDocEditor.setVisibility(View.INVISIBLE);

		repereTitre.setText(currentPoi.titre);
		repereSousTitre.setText(currentPoi.sous_titre);
		repereCategorie.setText(currentPoi.getCategorieName());

		updatePhoto();

		// For Data Avalanche categories the capture and delete photo buttons are hidden, but
		// tapping the thumbnail still opens an existing photo.
		if (Mag_reperes_traces.isCategorieRepereDataAvalanche(currentPoi.getCategorieId()))
        {
			reperePrendrePhoto.setVisibility(View.INVISIBLE);
			repereDeletePhoto.setVisibility(View.INVISIBLE);
		}
		reperePrendrePhoto.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// If the camera permission is missing, getCameraPermissions sends the request and
				// returns false. The capture then starts from onRequestPermissionsResult instead.
				if (getCameraPermissions())
				{
					takePhoto();
				}
			}
			});
        repereDeletePhoto.setOnClickListener(new View.OnClickListener()
        {
        	public void onClick(View v)
			{
                deletePhoto(currentPoi);
            }
            });
        reperePhoto.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v)
			{
                logger.debug("setOnClickListener " + ((currentPoi.photo != null) ? currentPoi.photo.toString() : "null"));
                // With no photo URI a tap only logs; the viewer opens only for an existing URI.
                if (currentPoi.photo != null)
				{
					showPhotoInViewer(currentPoi.photo);
                }
            }
            });

		// The four position lines use format indexes 0, 1, 2 or 3, and 4. Line three uses index 3
		// while Geo_coords.mgrs_actif is set and 2 otherwise.
		reperePosition1.setText(currentPoi.position.affiche_format(0));
		reperePosition2.setText(currentPoi.position.affiche_format(1));
		if (Geo_coords.mgrs_actif)
		{
			reperePosition3.setText(currentPoi.position.affiche_format(3));
		}
		else
		{
			reperePosition3.setText(currentPoi.position.affiche_format(2));
		}
		reperePosition4.setText(currentPoi.position.affiche_format(4));

		// setTextInfo renders the notes as HTML in the leisure-space group and as plain text
		// otherwise. The link settings then make web URLs in either form tappable.
		setTextInfo(repereDoc, currentPoi.getInfosNotes());
		repereDoc.setLinksClickable(true);
		repereDoc.setAutoLinkMask(Linkify.WEB_URLS);
		repereDoc.setMovementMethod(LinkMovementMethod.getInstance());

		// The leisure-space group shows the raw altitude string; every other group shows
		// getAltitudeAsString.
		if (magasin.isGroupeReperesCourEspaceLoisir())
		{
			repereAltitude.setText(currentPoi.getAltitudeBruteAsString());
		}
		else
		{
			repereAltitude.setText(currentPoi.getAltitudeAsString());
		}

		// Les boutons
		editerTitre = this.findViewById(R.id.repere_editer_titre);
		afficher = this.findViewById(R.id.repere_afficher);
		sediriger = this.findViewById(R.id.repere_sediriger);
		masquer = this.findViewById(R.id.repere_masquer);
		supprimer = this.findViewById(R.id.repere_supprimer);
		shareWaypointButton = this.findViewById(R.id.shareWaypointButton);
		editerPosition1 = this.findViewById(R.id.repere_editer_position1);
		editerPosition2 = this.findViewById(R.id.repere_editer_position2);
		editerPosition3 = this.findViewById(R.id.repere_editer_position3);
		editerPosition4 = this.findViewById(R.id.repere_editer_position4);
		editerCategorie = this.findViewById(R.id.repere_editer_categorie);
		editerDoc = this.findViewById(R.id.repere_editer_doc);
		consoliderAltitude = this.findViewById(R.id.consolidate_altitude);
		
		// Only Rep_manuel points can have their position edited. Among them, the fourth line's
		// button is also hidden when the LAMBERT setting is negative.
		if (!(currentPoi instanceof Rep_manuel))
		{
			editerPosition1.setVisibility(View.INVISIBLE);
			editerPosition2.setVisibility(View.INVISIBLE);
			editerPosition3.setVisibility(View.INVISIBLE);
			editerPosition4.setVisibility(View.INVISIBLE);
		}
		else if (SettingsRepository.get(IntSetting.LAMBERT)<0)
		{
			editerPosition4.setVisibility(View.INVISIBLE);
		}
		
		// The two category checks here, and the group checks below, only ever hide the button. A
		// later check can never make it visible again.
		if(magasin.hasCustomRepereGroup()==false)
		{
			editerCategorie.setVisibility(View.INVISIBLE);
		}
		
		if(currentPoi.isSupprimable()==false)
		{
			editerCategorie.setVisibility(View.INVISIBLE);
		}
		
		logger.debug("repère espace loisir ? " + ((currentPoi instanceof RepereEspaceLoisir) ? "vrai" : "faux"));
		
		// The leisure, Data Avalanche and territoires groups all lose the same four controls:
		// title, notes, category and delete.
		if (magasin.isGroupeReperesCourEspaceLoisir())
		{
			editerTitre.setVisibility(View.INVISIBLE);
			editerDoc.setVisibility(View.INVISIBLE);
			editerCategorie.setVisibility(View.INVISIBLE);
			supprimer.setVisibility(View.INVISIBLE);
		}
		else if (magasin.isGroupeReperesCourDataAvalanche() || magasin.isGroupeReperesCourTerritoires())
        {
			editerTitre.setVisibility(View.INVISIBLE);
			editerDoc.setVisibility(View.INVISIBLE);
			editerCategorie.setVisibility(View.INVISIBLE);
			supprimer.setVisibility(View.INVISIBLE);
        }

		// The editors are pre-filled here. The position editors are filled again from their labels
		// on every open, so they always start from the current text.
		repereTitreEditor.setText(currentPoi.titre);
		repereSousTitreEditor.setText(currentPoi.sous_titre);
		reperePosition1Editor.setText(reperePosition1.getText());
		reperePosition2Editor.setText(reperePosition2.getText());
		reperePosition3Editor.setText(reperePosition3.getText());
		reperePosition4Editor.setText(reperePosition4.getText());
		repereDocEditor.setText(currentPoi.getInfosNotes());

		etatBoutonEditerTitre=true;
		etatBoutonEditerPosition=true;
		etatBoutonEditerDoc=true;
		
		// The eye icon starts from getVisible() and afterwards follows the result of
		// toggleVisible.
		if (currentPoi.getVisible())
		{
			masquer.setImageBitmap(BitmapPool.bVisible);
		}
		else
		{
			masquer.setImageBitmap(BitmapPool.bInvisible);
		}

		consoliderAltitude.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The activity is passed in as AltitudeClient, and the new value reaches the
				// screen through updateAltitude.
				currentPoi.consolider_altitude(PoiDetailsActivity.this);
			}
		});

		// Each position button opens or saves its own line, depending on whether that line's
		// editor is showing.
		editerPosition1.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The open/save choice comes from the editor's visibility, not from a flag. First
				// click: copy the label into the editor and relabel the button "OK". Second click:
				// hide the editor, relabel "Edit", then parse.
				if (reperePosition1Editor.getVisibility() != View.VISIBLE)
				{
					reperePosition1Editor.setText(reperePosition1.getText());
					reperePosition1Editor.setVisibility(View.VISIBLE);
					reperePosition1.setVisibility(View.INVISIBLE);
					editerPosition1.setText("OK");
				}
				else
				{
					reperePosition1Editor.setVisibility(View.INVISIBLE);
					reperePosition1.setVisibility(View.VISIBLE);
					editerPosition1.setText("Edit");
					
					// When texte_vers_lat_lon returns null for unreadable text, nothing is stored
					// and the label keeps its previous text.
					LocationCoordinate2D coords = Geo_coords.texte_vers_lat_lon(reperePosition1Editor.getText().toString());
					if (coords != null)
					{
						Geo_coords newPosition = new Geo_coords(coords); 
						// The new position goes into the repère and, when present, into its
						// poiData, so both hold the same coordinates.
						currentPoi.setPosition(newPosition, false);
						if (currentPoi.poiData != null)
						{
							currentPoi.poiData.updatePosition(newPosition);
						}
						// All four lines are redrawn from the stored position, because one edit
						// changes every format. The edited line therefore shows the store's
						// formatting, not the typed text.
						reperePosition1.setText(currentPoi.position.affiche_format(0));
						reperePosition2.setText(currentPoi.position.affiche_format(1));
						reperePosition3.setText(currentPoi.position.affiche_format(2));
						reperePosition4.setText(currentPoi.position.affiche_format(4));
					}
				}
				etatBoutonEditerPosition=!etatBoutonEditerPosition;
			}
        });

		// Same open/parse/save cycle as the first position button, reading the second editor.
		editerPosition2.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (reperePosition2Editor.getVisibility() != View.VISIBLE)
				{
					reperePosition2Editor.setText(reperePosition2.getText());
					reperePosition2Editor.setVisibility(View.VISIBLE);
					reperePosition2.setVisibility(View.INVISIBLE);
					editerPosition2.setText("OK");
				}
				else
				{
					reperePosition2Editor.setVisibility(View.INVISIBLE);
					reperePosition2.setVisibility(View.VISIBLE);
					editerPosition2.setText("Edit");
					LocationCoordinate2D coords =Geo_coords.texte_vers_lat_lon(reperePosition2Editor.getText().toString());
					if (coords!=null)
					{
						Geo_coords newPosition=new Geo_coords(coords);
						currentPoi.setPosition(newPosition, false);
						if (currentPoi.poiData != null)
						{
							currentPoi.poiData.updatePosition(newPosition);
						}
						reperePosition1.setText(currentPoi.position.affiche_format(0));
						reperePosition2.setText(currentPoi.position.affiche_format(1));
						reperePosition3.setText(currentPoi.position.affiche_format(2));
						reperePosition4.setText(currentPoi.position.affiche_format(4));

					}
				}
				etatBoutonEditerPosition=!etatBoutonEditerPosition;
			}
			});

		// Same cycle again, reading the third editor.
		editerPosition3.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (reperePosition3Editor.getVisibility() != View.VISIBLE)
				{
					reperePosition3Editor.setText(reperePosition3.getText());
					reperePosition3Editor.setVisibility(View.VISIBLE);
					reperePosition3.setVisibility(View.INVISIBLE);
					editerPosition3.setText("OK");
				}
				else
				{
					reperePosition3Editor.setVisibility(View.INVISIBLE);
					reperePosition3.setVisibility(View.VISIBLE);
					editerPosition3.setText("Edit");
					
					LocationCoordinate2D coords = Geo_coords.texte_vers_lat_lon(reperePosition3Editor.getText().toString());
					if (coords!=null)
					{
						Geo_coords newPosition=new Geo_coords(coords);
						currentPoi.setPosition(newPosition, false);
						if (currentPoi.poiData != null)
						{
							currentPoi.poiData.updatePosition(newPosition);
						}
						reperePosition1.setText(currentPoi.position.affiche_format(0));
						reperePosition2.setText(currentPoi.position.affiche_format(1));
						reperePosition3.setText(currentPoi.position.affiche_format(2));
						reperePosition4.setText(currentPoi.position.affiche_format(4));

					}
				}
				etatBoutonEditerPosition=!etatBoutonEditerPosition;
			}
			});

		// Same cycle again, reading the fourth editor.
		editerPosition4.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (reperePosition4Editor.getVisibility() != View.VISIBLE)
				{
					reperePosition4Editor.setText(reperePosition4.getText());
					reperePosition4Editor.setVisibility(View.VISIBLE);
					reperePosition4.setVisibility(View.INVISIBLE);
					editerPosition4.setText("OK");
				}
				else
				{
					reperePosition4Editor.setVisibility(View.INVISIBLE);
					reperePosition4.setVisibility(View.VISIBLE);
					editerPosition4.setText("Edit");
					
					LocationCoordinate2D coords = Geo_coords.texte_vers_lat_lon(reperePosition4Editor.getText().toString());
					if (coords!=null)
					{
						Geo_coords newPosition=new Geo_coords(coords);
						currentPoi.setPosition(newPosition, false);
						if (currentPoi.poiData != null)
						{
							currentPoi.poiData.updatePosition(newPosition);
						}
						reperePosition1.setText(currentPoi.position.affiche_format(0));
						reperePosition2.setText(currentPoi.position.affiche_format(1));
						reperePosition3.setText(currentPoi.position.affiche_format(2));
						reperePosition4.setText(currentPoi.position.affiche_format(4));
					}
				}
				etatBoutonEditerPosition=!etatBoutonEditerPosition;
			}
			});


		editerDoc.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// On save the notes go to setInfosNotes and are redrawn through setTextInfo, so
				// HTML handling matches the initial display.
				if (etatBoutonEditerDoc)
				{
					repereDocEditor.setVisibility(View.VISIBLE);
					repereDoc.setVisibility(View.INVISIBLE);
					editerDoc.setText("OK");
				}
				else
				{
					repereDocEditor.setVisibility(View.INVISIBLE);
					repereDoc.setVisibility(View.VISIBLE);
					editerDoc.setText("Edit");
					
					String texte = repereDocEditor.getText().toString();
					currentPoi.setInfosNotes(texte);
					setTextInfo(repereDoc, texte);
				}
				etatBoutonEditerDoc=!etatBoutonEditerDoc;
			}
			});

		editerTitre.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Title and subtitle open and save together; saving writes both fields even if
				// only one was changed.
				if (etatBoutonEditerTitre)
				{
					repereTitreEditor.setVisibility(View.VISIBLE);
					repereSousTitreEditor.setVisibility(View.VISIBLE);
					repereTitre.setVisibility(View.INVISIBLE);
					repereSousTitre.setVisibility(View.INVISIBLE);
					editerTitre.setText("OK");
				}
				else
				{
					repereTitreEditor.setVisibility(View.INVISIBLE);
					repereSousTitreEditor.setVisibility(View.INVISIBLE);
					repereTitre.setVisibility(View.VISIBLE);
					repereSousTitre.setVisibility(View.VISIBLE);
					editerTitre.setText("Edit");
					String texte = repereTitreEditor.getText().toString();
					currentPoi.setTitre(texte);
					repereTitre.setText(texte);

					String sous_texte = repereSousTitreEditor.getText().toString();
					currentPoi.setSousTitre(sous_texte);
					repereSousTitre.setText(sous_texte);

				}
				etatBoutonEditerTitre=!etatBoutonEditerTitre;
			}
			});

		editerCategorie.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The group check is repeated at click time before showing the list built from
				// magasin.getCategoriePerso().
				if (magasin.hasCustomRepereGroup())
				{
					dialogueChoisirGroupe.show();
				}
			}
			});

		// Only manual points get a colour listener. Other points show their colour, but tapping
		// the button does nothing.
		if (currentPoi instanceof Rep_manuel)
		{
			editerCouleur.setOnClickListener(view -> {
                logger.debug("set color");
                openColorPicker();
            });
		}

		masquer.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// While OutilMesure reports this point through isCurseurDe, the toggle is ignored.
				// Otherwise toggleVisible returns the new state, and true shows the point in the
				// store.
				if (OutilMesure.getInstance().isCurseurDe(currentPoi)==false)
				{
					if (currentPoi.toggleVisible())
					{
						magasin.affiche_repere(currentPoi);	
						masquer.setImageBitmap(BitmapPool.bVisible);
						
					}
					else
					{
						magasin.masque_repere(currentPoi);
						masquer.setImageBitmap(BitmapPool.bInvisible);
					}
				}
			}
			});


		afficher.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The point becomes the layer's curseurCour before the layer-selection dialog
				// opens.
				ModeleCartes.getInstance().getCoucheTrace().curseurCour=currentPoi;
				dialogueSelectionCouche.go(currentPoi);
			}
		});
		
		sediriger.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Opens turn-by-turn navigation through the google.navigation URI scheme;
				// on a device with no handler for it, nothing is opened.
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW, 
				    Uri.parse("google.navigation:q=" + currentPoi.position.getLatitude() + "," + currentPoi.position.getLongitude()));
				try
				{
					startActivity(intent);
				}
				catch (ActivityNotFoundException e)
				{
					logger.debug("sediriger " + e);
				}
			}
		});

		// Pop up de confirmation de suppression
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(TelvarelApplication.getInstance().getString(R.string.supprimer_repere))
               .setCancelable(false)
               .setPositiveButton("Ok", new DialogInterface.OnClickListener()
    		   {
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						// On OK the photo is deleted first and then the point, and the screen
						// closes. If the measuring tool holds this point, OK just closes the
						// dialog with nothing deleted.
						if (OutilMesure.getInstance().isCurseurDe(currentPoi)==false)
						{
							deletePhoto(currentPoi);
							magasin.supprime_repere(currentPoi);	
							PoiDetailsActivity.super.onBackPressed();
						}
					}
               })
               .setNegativeButton(TelvarelApplication.getInstance().getString(R.string.annuler), new DialogInterface.OnClickListener()
    		   {
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
                   }
               });
		dialogConfirmationSuppression = builder.create();

		supprimer.setOnClickListener(view -> dialogConfirmationSuppression.show());

		shareWaypointButton.setImageBitmap(BitmapPool.bExportIV);
		shareWaypointButton.setOnClickListener(view -> shareWaypoint());

		builder2 = new AlertDialog.Builder(this);
		builder2.setTitle(TelvarelApplication.getInstance().getString(R.string.deplacer_repere));
		// The tapped row index goes straight to moveRepereDansGroupe, so it relies on
		// getCategoriePerso()'s order. The category label is then read back from the point.
		builder2.setItems(magasin.getCategoriePerso(), new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int item)
			{
				magasin.moveRepereDansGroupe(currentPoi, item);
				repereCategorie.setText(currentPoi.getCategorieName());
			}
		});
		dialogueChoisirGroupe = builder2.create();

		// The single-choice list starts with item 0 checked. On export the checked row indexes the
		// parallel array code_catpoi, so the third label sends code_catpoi[2]; both arrays must
		// keep the same order and length.
		dialogueExportIGN = new AlertDialog.Builder(this)
			.setTitle(TelvarelApplication.getInstance().getString(R.string.texte_choix_catpoi))
			.setSingleChoiceItems(R.array.libelle_catpoi, 0, new DialogInterface.OnClickListener()
			{
			  // Selection changes are not tracked here; the export button reads the checked row
			  // from the list view when pressed.
			  public void onClick(DialogInterface dialog, int item)
			  {
				}
			})
			.setPositiveButton(TelvarelApplication.getInstance().getString(R.string.exporter), new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id)
				{	
					int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
					String type = TelvarelApplication.getInstance().getResources().getStringArray(R.array.code_catpoi)[selectedPosition];
					// A false result from pushPoi shows a toast through the main activity; success
					// shows nothing.
					if (EspaceLoisir.getInstance().pushPoi(currentPoi, type)==false)
					{
						Toast.makeText(TelvarelActivity.telvarelActivity, "Problème id IGN", Toast.LENGTH_SHORT).show();
					}
				}
			})
			.setNegativeButton("Annuler", null)
			.create();

		dlgSaisieIdIgn = new DialogueSaisieIdIgn(this);
						
		exporterIGN = this.findViewById(R.id.repere_exporter_ign);
		
		// IGN waypoints and Data Avalanche points cannot be exported again.
		if (Mag_reperes_traces.isIgnWaypointCategory(currentPoi.getCategorieId()) || Mag_reperes_traces.isCategorieRepereDataAvalanche(currentPoi.getCategorieId()))
		{
			exporterIGN.setVisibility(View.INVISIBLE);
		}

	 	exporterIGN.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Without a stored IGN id the user is asked for one first. The category dialog
				// appears only once an id exists, on a later tap.
				if (EspaceLoisir.getInstance().isIdIGNEmpty())
				{
					dlgSaisieIdIgn.show();
				}
				else
				{
					dialogueExportIGN.show();
				}
			}
	 	});		
	 	
	 	infoGeolocAdresse = this.findViewById(R.id.info_geoloc_adresse);
	 	infoGeolocCadastre = this.findViewById(R.id.info_geoloc_cadastre);

		btGeolocaliser = this.findViewById(R.id.geolocaliser);
		// Both lookups use the point's anchor. Their results arrive asynchronously through
		// handleViewState, which fills the two info labels.
		btGeolocaliser.setOnClickListener(view -> {
            Geo_coords coords = currentPoi.getAnchor();
            Coordinates coordinates = new Coordinates(coords.getLatitude(), coords.getLongitude());

            viewModel.loadReverseGeocodingAddress(coordinates);
            viewModel.loadReverseGeocodingParcel(coordinates);
        });
        
        logger.debug("fin onCreate");
    }
    
    private void openColorPicker()
	{
		// The chosen colour is stored by its IPH id. getColor() is then read back, so the button
		// shows the colour the point resolves to.
		SelectColorBottomSheet.show(getSupportFragmentManager(), color ->
		{
			currentPoi.setIphColorId(color.getIphId());
			editerCouleur.setBackgroundColor(currentPoi.getColor());
			editerCouleur.setBackgroundTintList(ColorStateList.valueOf(currentPoi.getColor()));
		});
	}


	private void shareWaypoint()
	{
		// Latitude and longitude are narrowed to float, which keeps about seven significant
		// digits; 45.123456789 is shared as roughly 45.12346.
		WaypointToShare waypointToShare = new WaypointToShare(currentPoi.getDescription(),
				currentPoi.date,
				currentPoi.getCategorieName(),
				currentPoi.getSous_titre(),
				new Location((float)currentPoi.getAnchor().getLatitude(), (float)currentPoi.getAnchor().getLongitude()),
				currentPoi.getInfosNotes(),
				currentPoi.getUriPhoto());
		WaypointGPXExporter.INSTANCE.shareWaypoint(this, waypointToShare);
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Any result other than granted ends here without a photo. An empty grantResults array
		// skips the loop, so takePhoto still runs.
		for (int gr : grantResults)
		{
			// Check if request is granted or not
			if (gr != PackageManager.PERMISSION_GRANTED)
			{
				return;
			}
		}
		// requestCode is not checked, so any permission result that passes the loop starts the
		// capture.
		takePhoto();
	}

	@Override
	public void handleViewState(PoiDetailsViewState viewState) {
    	// Each state holds both results; toText turns each into markup that Html.fromHtml renders,
    	// including one still missing.
    	super.handleViewState(viewState);

		String adressText = PoiDetailsActivityExtKt.toText(this, viewState.getReverseGeocodingAddress());
		infoGeolocAdresse.setText(Html.fromHtml(adressText));

		String cadastreText = PoiDetailsActivityExtKt.toText(this, viewState.getReverseGeocodingCadastreParcel());
		infoGeolocCadastre.setText(Html.fromHtml(cadastreText));
	}

	@Override
		public void updateAltitude()
		{
			// Posted through the main activity's runOnUiThread, so the label is written on the UI
			// thread whichever thread reports. This path always uses getAltitudeAsString.
			TelvarelActivity.telvarelActivity.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					repereAltitude.setText(currentPoi.getAltitudeAsString());
				}
			});
		}

		@Override
    public void onStop()
    {
        super.onStop();
    }


	/**
	 * The URI is handed over through ModeleCartes rather than as an intent extra, and the viewer
	 * starts from the main activity. Any exception is only logged.
	 */
	public static void showPhotoInViewer(Uri url)
	{
		ModeleCartes.getInstance().setUriImageViewCour(url);

		try
		{
			Intent myIntent = new Intent(TelvarelActivity.telvarelActivity, TelvarelImageViewActivity.class);
			TelvarelActivity.telvarelActivity.startActivity(myIntent);
		}
		catch (Exception e){ logger.debug(""+e);}

	}
    
    // Affiche la vignette du repère s'il en a une
	void updatePhoto()
	{

		// Without a vignette or photo URL the button keeps whatever image it already shows.
		if (currentPoi.hasVignette() || currentPoi.hasUrlPhoto())
		{
			reperePhoto.setImageBitmap(currentPoi.icone(false));
		}
	}
	
	/**
	 * bmapcour is recycled by deletePhoto. previousPhoto holds the replaced photo's URI between
	 * takePhoto and onActivityResult.
	 */
	private Bitmap  bmapcour;
	private Uri previousPhoto;

    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span)
    {
    	// The clickable span reuses the URL span's start, end and flags, so it covers exactly the
    	// same text and the URLSpan stays in place.
    	int start = strBuilder.getSpanStart(span);
    	int end = strBuilder.getSpanEnd(span);
    	int flags = strBuilder.getSpanFlags(span);
    	ClickableSpan clickable = new ClickableSpan()
    	{
    		public void onClick(View view)
    		{
    			logger.debug(" 2 " + span.toString());
    			// The URL is passed through ModeleCartes, and TelvarelWebActivity is launched from
    			// the main activity instead of an external browser.
    			ModeleCartes.getInstance().setUrlCour(span.getURL());
    	        Intent myIntent = new Intent(PoiDetailsActivity.this, TelvarelWebActivity.class);
    	        TelvarelActivity.telvarelActivity.startActivity(myIntent);
    		}
    	};
    	logger.debug(" 1 " + span.getURL() + " " + start + " " + end + " " + flags);
    	strBuilder.setSpan(clickable, start, end, flags);
    }

	protected void setTextInfo(TextView value, String texte)
	{
		if (ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces.isGroupeReperesCourEspaceLoisir())
        {
			setTextViewHTML(value, texte);
        }
		else
        {
        	value.setText(texte);
        }
	}

    protected void setTextViewHTML(TextView text, String html)
    {
    	logger.debug(" 4 " + html);
    	// Null notes render as an empty string.
    	CharSequence sequence = Html.fromHtml((html==null) ? "" : html);
    	logger.debug(" 5 " + sequence);
    	SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
    	// Every URLSpan that fromHtml produced gets its own clickable span; text with no links is
    	// set unchanged.
    	URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
    	logger.debug(" 3 " + strBuilder + " " + urls.length);
    	for(URLSpan span : urls)
    	{
    		makeLinkClickable(strBuilder, span);
    	}
    	text.setText(strBuilder);
    }
	
	
	// Supprimer l'ancienne photo
	void deletePhoto(Repere_pos rep)
	{
		try
		{
			// The content provider deletes the file only when a URI exists. removePhoto always
			// runs after that, and the thumbnail falls back to BitmapPool.bCadre.
			if (rep.photo != null)
			{
				TelvarelApplication.getInstance().getContentResolver().delete(rep.photo, null, null);
			}
			rep.removePhoto();

			if (bmapcour != null) bmapcour.recycle();
			bmapcour = null;
			reperePhoto.setImageBitmap(BitmapPool.bCadre);

			view.invalidate();
        } catch (Exception e) {logger.debug("supprime_repere " + e);}
    }
	
	boolean getCameraPermissions()
	{
		// Only CAMERA is checked. The request uses code 0, which onRequestPermissionsResult does
		// not distinguish.
		List<String> mPermission = new ArrayList<String>();

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
		{
			mPermission.add(Manifest.permission.CAMERA);
		}

		if (!mPermission.isEmpty()) {
			ActivityCompat.requestPermissions(this, mPermission.toArray(new String[1]), 0);
			return false;
		}
		return true;
	}

	
    public void takePhoto() 
    {
    	// Lancer l'activité tierce
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		Uri outputFileUri = null;

		// When SystemInfoProvider reports a release below 1000, a file in the public
		// Pictures/Telvarel folder is shared through the "com.telvarel" FileProvider. Otherwise a
		// document is created in ExternalFileManager's photos directory. A failure there leaves
		// the URI null and no camera is started.
		if (SystemInfoProvider.getInstance().getAndroidReleaseAsInt()<1000)
		{
			File sdCard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES); //Pictures
			File dir = new File(sdCard, "Telvarel");
			if (!dir.exists()) dir.mkdir();
			// The name uses whole seconds, so 1234567890123 ms gives iphign1234567890.jpg. Two
			// captures within one second get the same name.
			File file = new File(dir, "iphign" + System.currentTimeMillis()/1000 + ".jpg");
			file.setReadable(true,false);
			outputFileUri = FileProvider.getUriForFile(
					TelvarelApplication.getInstance(),
					"com.telvarel",
					file);
		}
		else
		{
			try{
				DocumentFile file = ExternalFileManager.getExternalPhotosDirectory(this).createFile("image/jpg", "iphign" + System.currentTimeMillis()/1000 + ".jpg");
				outputFileUri = file.getUri();
			}
			catch (Exception e){
			}
		}
		// setFlags replaces every flag on the intent with the read grant alone.
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		if (outputFileUri != null)
		{
			logger.debug("Photo URI previsionelle : " + outputFileUri.getPath() + " " + outputFileUri.hashCode());
			intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

			// Si une photo existe déjà, elle est effacée une fois la nouvelle prise
			previousPhoto = null;
			if (currentPoi.photo != null)
			{
				// previousPhoto is reset first, so a capture on a point with no photo leaves it
				// null.
				previousPhoto = currentPoi.photo;
			}

			// La photo n'est rattachée au repère, mais le repère à l'URI
			currentPoi.setUriPhoto(outputFileUri);

			startActivityForResult(intent, 0);
		}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    { 
    	logger.debug("onActivityResult " + requestCode + " " + resultCode);
    	
    	// A camera result other than RESULT_OK puts back the photo URI held before the capture
    	// (null when there was none); a cancelled REQUETE_PHOTOS request leaves the photo as it is.
    	if (resultCode == RESULT_OK)
		{
			switch(requestCode)
			{
				// REQUETE_PHOTOS is the directory-creation request handled by ExternalFileManager; 0
				// is the camera request from takePhoto.
				case ExternalFileManager.REQUETE_PHOTOS:
					ExternalFileManager.onResultCreateExternalDirectory(this, requestCode, data);
					break;
				case 0:
				{
					logger.debug("onActivityResult1");
					// To delete the old file, deletePhoto needs it back in currentPoi.photo. So
					// the old URI is set, deleted and then replaced by the new one.
					Uri newPhoto = currentPoi.photo;
					if (previousPhoto != null)
					{
						currentPoi.setUriPhoto(previousPhoto);
						deletePhoto(currentPoi);
						currentPoi.setUriPhoto(newPhoto);
						previousPhoto = null;
					}
					updatePhoto();
					view.invalidate();
					// Reads currentPoi.photo, which this path leaves set to the new URI.
					logger.trace("Photo enregistrée " + currentPoi.photo.getPath());
				}
			}
			}
		else if (requestCode == 0)
		{
			// Restores the previous URI, or null when there was none.
			currentPoi.setUriPhoto(previousPhoto);
			previousPhoto = null;
			logger.trace("Erreur photo " + resultCode);
		}
    }

	MyFile _exportPaletteCouleur()
	{
		MyFile toExport = null;
		try
		{
			// Writes PaletteCouleur's XML to the sdata stream and names it palette_ plus
			// FORMAT_DATE_MINI plus .gpx. It is saved under public_reperes. An IOException is
			// logged and null is returned.
			Mag_reperes_traces_file.DataSauvegardees sdata = new Mag_reperes_traces_file.DataSauvegardees(Cloud.isActive());

			OutputStreamWriter out = new OutputStreamWriter(sdata.sdata);
			String xml = PaletteCouleur.getInstance().toXml();
			out.write(xml, 0, xml.length());
			out.close();

			StringBuffer s = new StringBuffer();
			String filename = "palette_" + Mag_reperes_traces.FORMAT_DATE_MINI.format(new Date(), s, new FieldPosition(0)).toString() + ".gpx";

			toExport = new MyFile(Cloud.isActive(), filename, filename, sdata);
			toExport.saveIn(DatabaseManagerCloud.public_reperes, true);


		}
		catch (IOException e) { logger.trace("export liste traces gpx " + e ); }

		return toExport;
	}

	public void exporterPaletteCouleur()
	{
		// exportfile is reset first, so the mail step runs only after a successful export.
		exportfile = null;
		try
		{
			myExportFile = _exportPaletteCouleur();
			// A null MyFile throws here; the catch logs it and leaves exportfile null, so nothing
			// is shared.
			exportfile = myExportFile.getTheFile();
		} catch (Exception e)
		{
			e.printStackTrace();
			logger.debug("export gpx " + e);
		}
		if (exportfile != null)
		{
			// Posted to the handler, so the chooser opens after this call returns.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					mailExportGPX();
				}
			});
		}
	}

	void mailExportGPX()
	{
		// Builds an ACTION_SEND with the file as EXTRA_STREAM. The app's own
		// save-locally-and-to-cloud entry is placed first through EXTRA_INITIAL_INTENTS.
		ModeleCartes.getInstance().setFichierExportEnregistre(false);
		Intent email = new Intent(Intent.ACTION_SEND);
		email.putExtra(Intent.EXTRA_EMAIL, new String[]{"...@..."});
		email.putExtra(Intent.EXTRA_SUBJECT, "Export GPX");

		email.setType("text/xml+gpx");
		email.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// The URI comes from the "com.telvarel" FileProvider, so exportfile must sit in a
		// directory that provider exposes.
		Uri uri = FileProvider.getUriForFile(TelvarelApplication.getInstance(), "com.telvarel", exportfile);
		email.putExtra(Intent.EXTRA_STREAM, uri);

		try
		{
			List<Intent> targetedShareIntents = new ArrayList<Intent>();

			Intent saveIntentExterne = new Intent(TelvarelApplication.getInstance(), TelvarelDirectoryPickerActivity.class);
			saveIntentExterne.putExtra("FILENAME", exportfile.getName());
			saveIntentExterne.putExtra("TYPE", "REPERE");

			targetedShareIntents.add(new LabeledIntent(saveIntentExterne, "com.telvarel", "Enregistrer local et cloud", R.drawable.icon));

			logger.debug(targetedShareIntents.toString());

			PackageManager pm = this.getPackageManager();
			List<ResolveInfo> resInfoList = pm.queryIntentActivities(email, PackageManager.MATCH_DEFAULT_ONLY);
			for (ResolveInfo resolveInfo : resInfoList)
			{
				String packageName = resolveInfo.activityInfo.packageName;

				// Read access is granted to every package that can handle the send intent, on top
				// of the intent's own flag.
				this.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}


			Intent chooserIntent = Intent.createChooser(email, "Choisissez une application de partage :");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));

			startActivity(chooserIntent);
		}
		catch (ActivityNotFoundException ex)
		{
			// Shown only when no activity can take the chooser.
			Toast.makeText(this, "There are no sharing app clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

    @Override
	public void onDestroy()
    {
    	super.onDestroy();
    	logger.debug("onDestroy Details_repere");
    	// Clears the static reference so it no longer points at a destroyed activity.
    	instance=null;
    }
}
