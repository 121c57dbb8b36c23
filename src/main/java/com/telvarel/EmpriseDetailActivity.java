/*
 * Shows the detail screen for the emprise currently selected on the trace layer. onCreate rebuilds
 * an Emprise from the stored CD_Emprise record and wraps it in a VueTuilerie, which feeds an
 * expandable list of scales through AdapterTuilerie; this activity serves as the
 * MajSelectionEchelle that supplies each row's text. The buttons rename the record, frame it on
 * the map, reload it (save the selection, then download), purge it or interrupt a purge, and
 * delete it. A static reference to the live instance lets the static majInfoPurge, majFinPurge and
 * majFinRetreive calls post button and count updates to the UI thread. Which buttons are enabled
 * depends on whether a purge or a download is running for this op_id and whether the OFFLINE_MAPS
 * feature is active.
 */
package com.telvarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvarel.premium.IsActivatedUseCase;
import com.telvarel.premium.features.Feature;

public class EmpriseDetailActivity extends Activity implements MajSelectionEchelle {
	
	private static final Logger logger = Logger.getLogger(EmpriseDetailActivity.class);
	
	/**
	 * When true, the next press on the edit button opens the name editor; when false, the next
	 * press saves the typed name.
	 */
	boolean etatBoutonEditer;
	
	CD_Emprise empriseDB;
	ScrollView sv;
	TextView nom;
	EditText editeurNom;
	TextView terr;
	TextView nb;
	TextView date;
	ExpandableListView echelles;
	Button editer;
	Button afficher;
	Button recharger;
	Button btnPurger;
	Button supprimer;
	Emprise emprise;
	InfoEmprise infoEmprise;
	delegation_detail_op_charge delegue;
	VueTuilerie vueTuilerie;
	VueTuilerieParPyramide vueTuilerieParPyramide;
	AdapterTuilerie adapterTuilerie;
	SelectionCoucheDialog dialogueSelectionCouche;
	private Purger purger;
	private EmpriseRetriever empriseRetriever;
	InputMethodManager inputManager;
	
	// singleton pour mettre à jour l'affichage pendant la purge et le téléchargement
	private static EmpriseDetailActivity empriseDetailActivity;
	
	/**
	 * Ignores couche and selected and treats nb as a zoom level, returning the number of tiles the
	 * emprise's box covers at that zoom.
	 */
	@Override
	public int getNbSelect(int couche, int nb, boolean selected) {
		return emprise.nbTuilesZoom(nb);
	}

	@Override
	public boolean isSelectionModifable() {
		return true;
	}

	@Override
	public void majSelection(int couche, int nb, boolean selected) {
		
	}
	
	@Override
	public String getTexteEchelle(int couche, int nb, boolean selected) {
		// Builds "provision/caches/total" for one layer and zoom: the two InfoEmprise counts, then
		// the tile count of the box. For example, counts of 120 and 300 with 512 tiles in the box
		// give "120/300/512".
		String texte = infoEmprise.getNbProvision(couche, nb)+"/"+infoEmprise.getNbCaches(couche, nb)+"/"+emprise.nbTuilesZoom(nb);
		return texte;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this instance first, so that purge and download callbacks arriving from here
		// on reach this screen.
		empriseDetailActivity = this;

		//set la status bar comme une progress bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		dialogueSelectionCouche = new SelectionCoucheDialog(this);
		setContentView(R.layout.emprise_detail);
		
		empriseDB = ModeleCartes.getInstance().getCoucheTrace().empCour;
		// The Emprise constructor rebuilds its layer/zoom table from the record's saved tuileSet
		// and recomputes the tile counts, so the list reflects what was stored.
		emprise = new Emprise(empriseDB);
		vueTuilerie = new VueTuilerie(emprise);
		
		// Holds the per-layer cache counts for this op_id; stopPurge replaces it after a purge so
		// the texts show the new counts.
		infoEmprise = new InfoEmprise(empriseDB.op_id);
		purger = Purger.getInstance();
		empriseRetriever = EmpriseRetriever.getInstance();
		
		echelles = (ExpandableListView) findViewById(R.id.emprise_echelles);
		vueTuilerieParPyramide = vueTuilerie.createVueParPyramide();
		adapterTuilerie = new AdapterTuilerie(this, vueTuilerieParPyramide, this);
		echelles.setAdapter(adapterTuilerie);
		echelles.setOnChildClickListener(new ExpandableListView.OnChildClickListener() { 
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) { 
				logger.debug("Controleur Ajustement Emprise existante onChildClick");
				// Lets the tile view handle the clicked layer (group) and scale (child), then
				// refreshes the list; returning true consumes the click.
				vueTuilerie.get(groupPosition, childPosition);
				adapterTuilerie.notifyDataSetChanged();
				 return true;
			} 
		}); 
			
		// par défaut les échelles sont ouvertes
		for (int i=0; i<emprise.getNbCouches(); ++i)
			echelles.expandGroup(i);
		
		sv = (ScrollView) findViewById(R.id.emprise_detail);
		
		nom = (TextView) findViewById(R.id.emprise_nom);		
		editeurNom = (EditText) findViewById(R.id.emprise_nom_editor);
		// Only one of nom and editeurNom is visible at a time; the edit button swaps them.
		editeurNom.setVisibility(View.INVISIBLE);

		nb = (TextView) findViewById(R.id.emprise_nb);
		terr = (TextView) findViewById(R.id.emprise_terr);
		date = (TextView) findViewById(R.id.emprise_date);
		
		editer = (Button) findViewById(R.id.emprise_editer);
		afficher = (Button) findViewById(R.id.emprise_b_afficher);
		recharger = (Button) findViewById(R.id.emprise_b_recharger);
		btnPurger = (Button) findViewById(R.id.emprise_b_purger);
		supprimer = (Button) findViewById(R.id.emprise_b_supprimer);

		etatBoutonEditer = true;
		nom.setText(empriseDB.getNom());
		editeurNom.setText(empriseDB.getNom());
		nb.setText(empriseDB.getDetail());
		empriseDB.majNbTuiles();
		date.setText(empriseDB.getDate());
		
		inputManager = (InputMethodManager) getSystemService(Service.INPUT_METHOD_SERVICE);
		
		editer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (etatBoutonEditer) {
					editeurNom.setVisibility(View.VISIBLE);
					nom.setVisibility(View.INVISIBLE);
					editer.setText("OK");
				}
				else {
					editeurNom.setVisibility(View.INVISIBLE);
					nom.setVisibility(View.VISIBLE);
					editer.setText("Edit");
					// change le nom de l'emprise
					String val = editeurNom.getText().toString();
					nom.setText(val);
					// Changes the name on the record, and sync then writes it to the database.
					empriseDB.setNom(val);
					
					// sauve en base de donnée le nouveau nom
					empriseDB.sync();
				}
				etatBoutonEditer = !etatBoutonEditer;
			}
		});
		
		afficher.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { 
				cadrer_op();
			}
		});
		
		recharger.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { 
				logger.debug("recharger");
				// The order matters. The selection from the tile view goes into the emprise first;
				// majWithTuileSet also saves each layer's choice as a preference and recounts
				// tiles. The record then receives that tile set and total before it is passed to
				// startDownloading.
				cadrer_op();
				emprise.majWithTuileSet(vueTuilerie.getTuileSet());
				empriseDB.setTuileSet(emprise.getTuileSet(),emprise.getNbTuiles());
				
				// Pushes a menu action that, when executed, opens the cache information dock on
				// the main activity.
				TelvarelActivity.telvarelActivity.pileMenu.push(new ActionBoutonTelvarel("showDockInfosCache") {
					
					@Override
					public void exec() {
						TelvarelActivity.getInstance().showDockInfosCache();
					}
					
				});
				empriseRetriever.startDownloading(empriseDB);
			}
		});
		
		
		btnPurger.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { 
				// One button serves two roles: it asks for confirmation before starting a purge,
				// or interrupts a purge already running for this op_id.
				if (!purger.isPurgeEmpriseEnCours(empriseDB.op_id)) {
					logger.debug("purger");
					confirmerPurge();
				}
				else {
					logger.debug("interrompre");
					purger.interrompre(true);
					// Restores the idle button state at once, without waiting for the end-of-purge
					// callback.
					stopPurge();
				}
			}
		});
		
		supprimer.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) { 
				logger.debug("supprimer");
				ModeleCartes.getInstance().getCoucheTrace().supEmpriseCour();
				empriseDB.supprime();
				
				cadrer_op();
			}
		});
		
		// A running purge disables reload and delete; otherwise reload is available only with the
		// OFFLINE_MAPS feature.
		if (purger.isPurgeEmpriseEnCours(empriseDB.op_id)) {
			goPurge();
		}
		else {
			boolean premium = IsActivatedUseCase.feature(Feature.OFFLINE_MAPS);
			recharger.setEnabled(premium);
		}
		if (empriseRetriever.isRetrieveEnCours(empriseDB.op_id)) {
			setRetreiveEnCours();
		}
		else if (!purger.isPurgeEmpriseEnCours(empriseDB.op_id)) {
			setRetreiveTermine();
		}
	}

	/** permet de cadrer sur l'emprise, utilisé pour afficher et recharger
	 */
	void cadrer_op()
	{
		// Switches the trace layer to show all emprises before the layer selection dialog opens on
		// this emprise.
		ModeleCartes.getInstance().getCoucheTrace().setMode(Couche_trace.Mode.LES_EMPRISES);

		// par l'intermédiaire de la boite on défini l'emprise et surtout son zoom
		dialogueSelectionCouche.go(emprise);
	}
	
    @Override
    public void onResume() {
      super.onResume();
    }

	@Override
	public void onRestart() {
		// onStop cleared the static reference, so it is restored here. The button state is then
		// rebuilt, because a purge or download may have finished while the screen was stopped.
		super.onRestart();
		empriseDetailActivity = this;
		if (purger.isPurgeEmpriseEnCours(empriseDB.op_id)) {
			goPurge();
		}
		else {
			stopPurge();
		}
		if (empriseRetriever.isRetrieveEnCours(empriseDB.op_id)) {
			setRetreiveEnCours();
		}
		else if (!purger.isPurgeEmpriseEnCours(empriseDB.op_id)) {
			setRetreiveTermine();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// While the screen is stopped the reference is null, so the static update calls drop their
		// updates.
		empriseDetailActivity = null;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	private void confirmerPurge() {
		//Quel cache voulez-vous purger?
		AlertDialog.Builder AlertBox = new AlertDialog.Builder(this);
		AlertBox.create();
		AlertBox.setCancelable(true);
		AlertBox.setTitle(TelvarelApplication.getInstance().getString(R.string.purger_emprise));
		AlertBox.setMessage(TelvarelApplication.getInstance().getString(R.string.choix_purge_emprise));
		// The positive button purges only the provision cache; the negative button purges every
		// cache. Both switch the UI to the purging state before starting the purge.
		AlertBox.setPositiveButton(TelvarelApplication.getInstance().getString(R.string.choix_cache_provision), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				logger.debug("purger le cache provision");
				goPurge();
				purger.activePurgeEmprise(empriseDB, CacheType.CACHE_PROV);
			}
		});
		AlertBox.setNegativeButton(TelvarelApplication.getInstance().getString(R.string.choix_cache_tous), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				logger.debug("purger tous les caches");
				goPurge();
				purger.activePurgeEmprise(empriseDB, CacheType.CACHE_ALL);
			}
		});
		
		AlertBox.show();
	}
	
	private void goPurge() {
		//set la status bar comme une progress bar
		setProgressBarIndeterminateVisibility(true);
		recharger.setEnabled(false);
		supprimer.setEnabled(false);
		
		// Relabels the purge button as an interrupt button for the rest of the purge.
		btnPurger.setText(TelvarelApplication.getInstance().getString(R.string.interrompre_purge));
	}
	
	private void stopPurge() {
		setProgressBarIndeterminateVisibility(false);
		boolean premium = IsActivatedUseCase.feature(Feature.OFFLINE_MAPS);
		recharger.setEnabled(premium);
		supprimer.setEnabled(true);

		btnPurger.setText(TelvarelApplication.getInstance().getString(R.string.purger_emprise));
		
		// Refreshes the record's tile count and rebuilds InfoEmprise so the detail text and the
		// scale texts show what is left after the purge.
		empriseDB.majNbTuiles();
		infoEmprise = new InfoEmprise(empriseDB.op_id);
		
		nb.setText(empriseDB.getDetail());
	}
	
	private void endPurgeHook() {
		logger.debug("mise à jour fin purge");
		// Runs on the UI thread, so it can be called from any thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				stopPurge();
			}
		});
	}
	
	
	/**
	 * nb is final so the Runnable can capture it. For example, nb = 42 shows the interrupt label
	 * followed by " (42)".
	 */
	private void infoPurgeHook(final long nb) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				btnPurger.setText(TelvarelApplication.getInstance().getString(R.string.interrompre_purge)
						+" ("+nb+")");
			}
		});
	}
	
	
	public static void majInfoPurge(long nb) {
		// With no registered activity the call throws a NullPointerException, which is caught
		// here, so the update is dropped.
		try {
			empriseDetailActivity.infoPurgeHook(nb);
		}
		catch (Exception e) {
			// rien
		}
	}
	
	public static void majFinPurge() {
		try {
			empriseDetailActivity.endPurgeHook();
		}
		catch (Exception e) {
			// rien
		}
	}
	
	/**
	 * While a download is running, reload, delete and purge are all disabled.
	 */
	private void setRetreiveEnCours() {
		setProgressBarIndeterminateVisibility(true);
		recharger.setEnabled(false);
		supprimer.setEnabled(false);
		btnPurger.setEnabled(false);
	}
	
	private void setRetreiveTermine() {
		//set la status bar comme une progress bar
		setProgressBarIndeterminateVisibility(false);
		boolean premium = IsActivatedUseCase.feature(Feature.OFFLINE_MAPS);
		recharger.setEnabled(premium);
		supprimer.setEnabled(true);
		btnPurger.setEnabled(true);
	}
	
	private void endRetreiveHook() {
		logger.debug("mise à jour fin retreive");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				setRetreiveTermine();
				
				// Also refreshes the detail text, since the download changed the record's tile
				// counts.
				nb.setText(empriseDB.getDetail());
			}
		});
	}
	
	public static void majFinRetreive() {
		// Skips the update when no activity is registered; any exception from the hook is
		// swallowed.
		if (empriseDetailActivity != null) {
			try {
				empriseDetailActivity.endRetreiveHook();
			}
			catch (Exception e) {
				// rien
			}
		}
	}
}
