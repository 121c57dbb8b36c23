package com.telvarel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Une activite pour contrôler la purge du cache.
 */
public class PurgeCacheActivity extends Activity implements MajSelectionEchelle {


	private final static Logger logger = Logger.getLogger(PurgeCacheActivity.class);
	/**
	 * Average size of one tile in bytes, used only to estimate the disk space each size limit
	 * frees. For example, 500 tiles × 24080 = 12,040,000 bytes, which is then formatted for
	 * display.
	 */
	private static final long TAILLE_MOYENNE_TUILE = 24080;

	private boolean purgeEnCours;

	private Purger purger;
	/**
	 * Spinner positions map straight onto this array. Index 0 (-1) is the "ignorer" entry, so the
	 * list built in createListeTaille must keep exactly one label per entry in the same order.
	 */
	private static final int limitesTaille[] = {
		-1, 0, 50, 100, 500, 1000, 5000, 10000, 25000, 50000, 75000, 100000
	};

	// Évènements
	private Handler handler;

	// La donnée à afficher
	private long nbTotalTuiles;
	private long nbTuilesPurge;
	private long nbTuilesPurgeSelect;

	// Sous vues pour l'affichage de la purge d'un cache ...
	private ImageButton btSelectionProvision, btSelectionConsultation, btSelectionLittoral, btSelectionOaci, btSelectionBelgique, btSelectionSuisse, btSelectionAll;
	private TextView totalProvision, totalConsultation, totalLittoral, totalOaci, totalBelgique, totalSuisse, totalAll;
	private ImageButton btIgnorerDate, btIgnorerEchelle, btIgnorerTerritoire;
	private Spinner vueDates, vueTerritoires, vueTailles;
    private Button vueEchelles;
	private DatePicker datePicker;
	private Button btPurger;
	/**
	 * Set in onCreate. The static majInfoPurge and majFinPurge calls reach the purge screen
	 * through it, so they always target the most recently created instance.
	 */
	private static PurgeCacheActivity activity;

	// Fenetre de selection du nombre de tuiles par échelle
    private SelectionEchelleDialog lvEchellesDialog;
	/**
	 * listeItemTerr and listeTerritoire are filled together and stay parallel. A spinner position
	 * indexes both.
	 */
	private ArrayList<ItemTerritoire> listeItemTerr;
	private ArrayList<String> listeTerritoire;

	/**
	 * Une classe qui encapsule le code et le nombre de tuiles d'un territoire.
	 *
	 */
	class ItemTerritoire {
		private String code;
		private int nbtuiles;

		ItemTerritoire(String cd, String t, int nb) {
			code = cd;
			nbtuiles = nb;
		}
		ItemTerritoire(String cd, int nb) {
			code = cd;
			nbtuiles = nb;
		}
		String getCode() {
			return code;
		}
		String getTitre() {
			// Only the part of the description before the first ':' is shown. A description
			// without ':' is shown whole.
			return PyramidConfig.getDescriptionTerritoire(code).split(":")[0];
		}
		int getNbTuiles() {
			return nbtuiles;
		}
	}

	/**
	 * Un "adapteur" pour la vue des territoires.
	 *
	 */
	class TerritoireAdapter extends ArrayAdapter<ItemTerritoire> {

		ViewGroup parent;
		TerritoireAdapter(Context ctx, ArrayList<ItemTerritoire> listterr) {
			super(ctx, 0, listterr);
		}

		/**
		 * Recycles convertView when given and inflates the row layout only when it is null.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			this.parent = parent;

			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.info_cache_detail_territoire, parent, false);
			}

			TextView tvTitre = (TextView) convertView.findViewById(R.id.info_cache_titre_terr);
			TextView tvNbTuilesTerr = (TextView) convertView.findViewById(R.id.info_cache_total_terr);

			ItemTerritoire it = getItem(position);

			tvTitre.setText(it.getTitre());
			tvNbTuilesTerr.setText(""+it.getNbTuiles());

			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			this.parent = parent;

			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.info_cache_detail_territoire, parent, false);
			}

			TextView tvTitre = (TextView) convertView.findViewById(R.id.info_cache_titre_terr);
			TextView tvNbTuilesTerr = (TextView) convertView.findViewById(R.id.info_cache_total_terr);

			ItemTerritoire it = getItem(position);

			tvTitre.setText(it.getTitre());
			tvNbTuilesTerr.setText(""+it.getNbTuiles());

			return convertView;
		}
	}

	/**
	 * Un dialog personnalisé pour la sélection du nombre de tuiles par échelle.
	 *
	 */
	class SelectionEchelleDialog extends AlertDialog {

		Context context;
		CustomExpandableListView vw;

		SelectionEchelleDialog(Context ctx) {
			super(ctx);
			context = ctx;
	        vw = new CustomExpandableListView(ctx, true);
	        vw.setBackgroundColor(Color.WHITE);
	        logger.debug("SelectionEchelleDialog "+vw.hashCode());
	        setView(vw);
		}

	}

	/*
	 * Met à jour la liste des territoires avec le nombre de tuiles disponibles
	 * Retourne l'index du territoire sélectionné dans la liste, ou -1 s'il n'y est plus
	 */
	private int updateListeTerritoires() {
		// Counts the listed territories that come before the selected one. Once the selected
		// territory is found, the flag stops the count, so the result is its position in
		// listeItemTerr.
		int terrSelect = 0;

		// Both lists are rebuilt from scratch, so calling this again after a purge leaves no stale
		// entries.
		listeItemTerr.clear();
		listeTerritoire.clear();

		// On charge les informations sur les tuiles de chaque territoire
		List<InfoCacheTerritoire> infoParTerritoire = DatabaseManager.getInstance().getInfoCacheParTerritoire();

		// Récupérer le territoire de l'item en cours de selection
		String terr = purger.getTerritoire();
		logger.debug("territoire select: "+terr);

		boolean terrPresentEtSelect = false;
		long nbTuilesTerritoire;
		String deviseTerritoire;

		// Territories with zero cached tiles are skipped entirely. They never appear in the
		// spinner and cannot be selected.
		for(String nomTerritoire : PyramidConfig.territoires.keySet()) {
			// Calcul du nombre de tuiles pour le territoire
			nbTuilesTerritoire = InfoCacheTerritoire.nbTuilesTerritoire(infoParTerritoire, nomTerritoire);

			// Vérifier si le territoire est encore dispo pour conserver la sélection
			if (terr!=null && nomTerritoire.equals(terr) && nbTuilesTerritoire!=0)
				terrPresentEtSelect = true;

			// Stocker le nombre de tuiles dans la liste des territoires à afficher
			if (nbTuilesTerritoire !=0) {
				// Écrire le nom et le nombre de tuiles du territoire
				listeItemTerr.add(new ItemTerritoire(nomTerritoire,(int)nbTuilesTerritoire));
				// On ne garde que la partie de la description avant ':' pour la liste déroulante
				deviseTerritoire = PyramidConfig.getDescriptionTerritoire(nomTerritoire).split(":")[0];
				listeTerritoire.add(deviseTerritoire);

				// Compter les territoires qui précèdent le territoire sélectionné
				if (!terrPresentEtSelect)
					terrSelect++;
			}

		}

		// -1 when no territory was selected or the selected one now has no tiles. Callers then
		// fall back to index 0.
		if (!terrPresentEtSelect)
			return -1;
		else
			return terrSelect;

	}

	@Override
	public void majSelection(int cache, int indexEchelle, boolean isSelect) {
		purger.setCoucheZoomSelect(cache, indexEchelle, isSelect);
		this.rafraichirNbTuiles();
	}

	/**
	 * Màj de la vue avec le nombre de tuiles à purger.
	 */
	private void afficherNbTuilesPurge() {
		// nbTuilesPurge gates the "purger" button. A count of 0 leaves a click without effect.
		nbTuilesPurge = purger.getNbAPurger();
		btPurger.setText("purger "+nbTuilesPurge+" "+TelvarelApplication.getInstance().getString(R.string.tuiles));
		// Titre de la fenêtre
		CacheType cacheSelect = purger.getCacheType();
		StringBuffer buf = new StringBuffer();
		buf.append(""+nbTuilesPurge+" "+TelvarelApplication.getInstance().getString(R.string.tuiles));
		// The cache name is appended in parentheses only when a single cache is selected. For
		// CACHE_ALL the title is just the count.
		if (cacheSelect!=CacheType.CACHE_ALL) {
			buf.append(" (");
			switch (cacheSelect) {
			case CACHE_CONSULT: buf.append(TelvarelApplication.getInstance().getString(R.string.Consultation)); break;
			case CACHE_LITTO: buf.append(TelvarelApplication.getInstance().getString(R.string.Littoral)); break;
			case CACHE_OACI: buf.append(TelvarelApplication.getInstance().getString(R.string.OACI)); break;
			case CACHE_PROV: buf.append(TelvarelApplication.getInstance().getString(R.string.Provision)); break;
			case CACHE_BELGIQUE: buf.append(TelvarelApplication.getInstance().getString(R.string.NGIBE)); break;
			case CACHE_SUISSE: buf.append(TelvarelApplication.getInstance().getString(R.string.SwissTopo)); break;
			default:
			}
			buf.append(")");
		}
		setTitle(buf.toString());
	}

	/**
	 * Màj de la vue avec le nombre de tuiles à purger en fonction des critères.
	 */
	private void afficherNbTuilesSelect(long nb) {
		nbTuilesPurgeSelect = nb;
		afficherNbTuilesPurge();
	}

	private long rafraichirNbTuiles() {
		long nbSelect = purger.calculeNbTuilesSelect();
		afficherNbTuilesSelect(nbSelect);
		return nbSelect;
	}

	/**
	 * Màj de la fenetre de dialogue avec le nombre de tuiles par échelle et plans à purger.
	 */
	private void rafraichirEchelles() {
		PurgeCoucheZoom pcz = purger.actualisePurgeCoucheZoom();
		long total;
		// When scales are ignored, every tile of the selected cache counts. Otherwise only tiles
		// of the ticked scales count.
		if (purger.getIgnoreZooms())
			total = pcz.getNbTotal();
		else
			total = pcz.getNbSelect();

		// A new adapter is built on every refresh, so the dialog always reflects the current
		// counts.
		VueTuilerie vueTuilerie = new VueTuilerie(pcz);
		VueTuilerieParPyramide vueParPyramide = vueTuilerie.createVueParPyramide();
		AdapterTuilerie adapter = new AdapterTuilerie(this, vueParPyramide, this);
		lvEchellesDialog.vw.setAdapter(adapter);

		// Màj du nombre de tuiles selectionnées
		logger.debug("rafraichirEchelles: nb = "+total);
		// The purger may adjust the count it is given. The returned value, not the local one, is
		// what gets displayed.
		total = purger.setNbTuilesSelect(total);
		logger.debug("rafraichirEchelles: nbSelect = "+total);
		// Màj de la vue avec le nombre de tuiles sélectionnées après mise à jour des critères
		afficherNbTuilesSelect(total);
	}


	/**
	 * init forces the button images to be drawn even when the cache type is unchanged. The scale
	 * counts are recomputed only on an actual change.
	 */
	private void setSelectionCacheCour(CacheType cache, boolean init) {
		boolean modifie = purger.setCacheType(cache);
		// màj des boutons si le cache a changé ou lors de l'initialisation
		if (modifie || init) {
			switch (cache)
			{
			case CACHE_CONSULT:
				btSelectionConsultation.setImageBitmap(BitmapPool.bChecked);
				btSelectionProvision.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionLittoral.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionOaci.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionBelgique.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionSuisse.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionAll.setImageBitmap(BitmapPool.bCheckedHS);
				break;
			case CACHE_PROV:
				btSelectionConsultation.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionProvision.setImageBitmap(BitmapPool.bChecked);
				btSelectionLittoral.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionOaci.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionBelgique.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionSuisse.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionAll.setImageBitmap(BitmapPool.bCheckedHS);
				break;
			case CACHE_LITTO:
				btSelectionConsultation.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionProvision.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionLittoral.setImageBitmap(BitmapPool.bChecked);
				btSelectionOaci.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionBelgique.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionSuisse.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionAll.setImageBitmap(BitmapPool.bCheckedHS);
				break;
			case CACHE_OACI:
				btSelectionConsultation.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionProvision.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionLittoral.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionOaci.setImageBitmap(BitmapPool.bChecked);
				btSelectionBelgique.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionSuisse.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionAll.setImageBitmap(BitmapPool.bCheckedHS);
				break;
			case CACHE_BELGIQUE:
				btSelectionConsultation.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionProvision.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionLittoral.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionOaci.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionBelgique.setImageBitmap(BitmapPool.bChecked);
				btSelectionSuisse.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionAll.setImageBitmap(BitmapPool.bCheckedHS);
				break;
			case CACHE_SUISSE:
				btSelectionConsultation.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionProvision.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionLittoral.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionOaci.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionBelgique.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionSuisse.setImageBitmap(BitmapPool.bChecked);
				btSelectionAll.setImageBitmap(BitmapPool.bCheckedHS);
				break;
			case CACHE_ALL:
				btSelectionConsultation.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionProvision.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionLittoral.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionOaci.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionBelgique.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionSuisse.setImageBitmap(BitmapPool.bCheckedHS);
				btSelectionAll.setImageBitmap(BitmapPool.bChecked);
				break;
			}
			// rafraichirEchelles uses lvEchellesDialog, which onCreate creates only further down.
			if (modifie)
				rafraichirEchelles();
		}
	}

	private void setSelectionIgnorerDate(boolean isOk) {
		if (isOk) {
			btIgnorerDate.setImageBitmap(BitmapPool.bChecked);
			datePicker.setEnabled(false);
			vueDates.setEnabled(false);
		}
		else {
			btIgnorerDate.setImageBitmap(BitmapPool.bCheckedHS);
			datePicker.setEnabled(true);
			vueDates.setEnabled(true);
		}
	}

	/**
	 * Modifie le critère de date de création / dernière consultation.
	 * @param critere true = date de création, false = date de dernière consultation
	 * @param init force la màj du libellé
	 */
	private boolean setCritereDate(boolean critere, boolean init) {
		// The label is rewritten only when the criterion changed or init is true, so selecting the
		// same entry again costs nothing.
		boolean ret = purger.setCritereDate(critere);
		if (ret || init) {
			TextView txt = (TextView) findViewById(R.id.texte_limite_date);
			if (critere)
				txt.setText(TelvarelApplication.getInstance().getString(R.string.msg26));
			else
				txt.setText(TelvarelApplication.getInstance().getString(R.string.msg21));
		}
		return ret;
	}

	private void setSelectionIgnorerTerritoire(boolean isOk) {
		if (isOk) {
			btIgnorerTerritoire.setImageBitmap(BitmapPool.bChecked);
			vueTerritoires.setEnabled(false);
		}
		else {
			btIgnorerTerritoire.setImageBitmap(BitmapPool.bCheckedHS);
			vueTerritoires.setEnabled(true);
		}

	}

	void setSelectionIgnorerEchelle(boolean isOk) {
		if(isOk) {
			btIgnorerEchelle.setImageBitmap(BitmapPool.bChecked);
			vueEchelles.setEnabled(false);
		}
		else {
			btIgnorerEchelle.setImageBitmap(BitmapPool.bCheckedHS);
			vueEchelles.setEnabled(true);
		}
	}
	/**
	 * griser les autres sélections car la limite de taille est prioritaire
	 */
	void desactiverSelections() {
		// Each purger flag is set before its button image, so the state and the display agree.
		purger.setIgnoreZooms(true);
		setSelectionIgnorerEchelle(true);
		purger.setIgnoreTerritoire(true);
		setSelectionIgnorerTerritoire(true);
		purger.setIgnoreDate(true);
		setSelectionIgnorerDate(true);
		rafraichirNbTuiles();
	}
	/**
	 * griser la purge limitée car les autres boutons sont plus prioritaires
	 */
	void desactiverLimiteTaille() {
		// Returns true only when a limit was actually set. Resetting the spinner to index 0
		// ("ignorer") then fires its listener with limit -1.
		boolean ret = purger.clearNbLimit();
		if (ret) {
			vueTailles.setSelection(0, true);
		}
	}

	private ArrayList<String> createListeTaille() {
		ArrayList<String> l = new ArrayList<String>();
		TelvarelApplication iph = TelvarelApplication.getInstance();
		l.add(iph.getString(R.string.ignorer));
		for (int i=1; i<limitesTaille.length; i++) {
			StringBuffer buf = new StringBuffer();
			buf.append(limitesTaille[i]);
			buf.append(" ");
			buf.append(iph.getString(R.string.tuiles));
			buf.append(" \u2248 ");
			// The factor is long, so the largest entry (100000 × 24080 = 2,408,000,000) does not
			// overflow an int.
			long taille = TAILLE_MOYENNE_TUILE * limitesTaille[i];
			String moyTaille = Formatter.formatFileSize(this, taille);
			buf.append(moyTaille);
			l.add(buf.toString());
		}
		return l;
	}

	/**
	 * Màj de la vue avec les nombres de tuiles pour chaque cache.
	 */
	private void updateInfoCaches() {
		CacheSize nbTuiles = purger.actualiseNbTuilesCache();
		totalConsultation.setText(""+nbTuiles.getTileCount(CacheType.CACHE_CONSULT));
		totalProvision.setText(""+nbTuiles.getTileCount(CacheType.CACHE_PROV));
		totalLittoral.setText(""+nbTuiles.getTileCount(CacheType.CACHE_LITTO));
		totalOaci.setText(""+nbTuiles.getTileCount(CacheType.CACHE_OACI));
		totalBelgique.setText(""+nbTuiles.getTileCount(CacheType.CACHE_BELGIQUE));
		totalSuisse.setText(""+nbTuiles.getTileCount(CacheType.CACHE_SUISSE));
		totalAll.setText(""+nbTuiles.getTileCount(CacheType.CACHE_ALL));
	}

	/**
	 * Active ou désactive tous les boutons d'action
	 * @param valide
	 */
	private void validerLesBoutons(boolean valide) {
		// sélection du cache
		btSelectionProvision.setEnabled(valide);
		btSelectionConsultation.setEnabled(valide);
		btSelectionLittoral.setEnabled(valide);
		btSelectionOaci.setEnabled(valide);
		btSelectionBelgique.setEnabled(valide);
		btSelectionSuisse.setEnabled(valide);
		btSelectionAll.setEnabled(valide);
		// date
		btIgnorerDate.setEnabled(valide);
		// The date spinner vueDates is not part of this set.
		datePicker.setEnabled(valide);
		// territoire
		btIgnorerTerritoire.setEnabled(valide);
		vueTerritoires.setEnabled(valide);
		// echelle
		btIgnorerEchelle.setEnabled(valide);
		vueEchelles.setEnabled(valide);
		// limite de taille
		vueTailles.setEnabled(valide);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must be set before any purge can call back through majInfoPurge or majFinPurge.
		activity = this;		//instance de cette activité
		// Created on the main thread, so Runnables posted to it run on the UI thread.
		handler = new Handler();
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.purge_cache);

		// Récupère le contrôleur {@link Purger} pour conserver les informations même après
		// la création des vues
		purger = Purger.getInstance();
		// A purge may already be running when the screen is reopened.
		purgeEnCours = purger.isPurgeGlobaleEnCours();

		//-------------------------------------
		btPurger = (Button) findViewById(R.id.cache_purger);
		// Selection du cache à purger
		btSelectionProvision = (ImageButton) findViewById(R.id.cache_purge_select_provision);
		btSelectionConsultation = (ImageButton) findViewById(R.id.cache_purge_select_consultation);
		btSelectionLittoral = (ImageButton) findViewById(R.id.cache_purge_select_littoral);
		btSelectionOaci = (ImageButton) findViewById(R.id.cache_purge_select_oaci);
		btSelectionBelgique = (ImageButton) findViewById(R.id.cache_purge_select_belgique);
		btSelectionSuisse = (ImageButton) findViewById(R.id.cache_purge_select_suisse);
		btSelectionAll = (ImageButton) findViewById(R.id.cache_purge_select_all);
		totalProvision = (TextView) findViewById(R.id.total_operation_provision);
		totalConsultation = (TextView) findViewById(R.id.total_operation_consultation);
		totalLittoral = (TextView) findViewById(R.id.total_operation_littoral);
		totalOaci = (TextView) findViewById(R.id.total_operation_oaci);
		totalBelgique = (TextView) findViewById(R.id.total_operation_belgique);
		totalSuisse = (TextView) findViewById(R.id.total_operation_suisse);
		totalAll = (TextView) findViewById(R.id.total_operation_all);
		// Called with init true so the buttons show the stored cache type.
		setSelectionCacheCour(purger.getCacheType(), true);
		updateInfoCaches();
		//----- Listeners----------------------------------------
		btSelectionConsultation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectionCacheCour(CacheType.CACHE_CONSULT, false);
			}
		});
		btSelectionProvision.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectionCacheCour(CacheType.CACHE_PROV, false);
			}
		});
		btSelectionLittoral.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectionCacheCour(CacheType.CACHE_LITTO, false);
			}
		});
		btSelectionOaci.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectionCacheCour(CacheType.CACHE_OACI, false);
			}
		});
		btSelectionBelgique.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectionCacheCour(CacheType.CACHE_BELGIQUE, false);
			}
		});
		btSelectionSuisse.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectionCacheCour(CacheType.CACHE_SUISSE, false);
			}
		});
		btSelectionAll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectionCacheCour(CacheType.CACHE_ALL, false);
			}
		});

		//-------------------------------------
		// Ignorer la date
		btIgnorerDate = (ImageButton) findViewById(R.id.cache_purge_ignore_nonvue);
		// Définir l'échéance
		vueDates = (Spinner) findViewById(R.id.cache_purge_choisir_echeance);

		// Ajout de la liste déroulante des dates
		ArrayAdapter<CharSequence> adapterDates = ArrayAdapter.createFromResource(this, R.array.purge_date_echeance, android.R.layout.simple_spinner_item);
		adapterDates.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vueDates.setAdapter(adapterDates);

		// sélection du critère : date de création ou de dernière utilisation
		vueDates.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				// si 0 il s'agit de tuiles non utilisées
				// si 1 il s'agit de tuiles créées
				boolean critere = position==1;
				boolean modifie = setCritereDate(critere, false);
				if (modifie)
					rafraichirEchelles();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// ------------Choisir la date limite----------------------
		datePicker = (DatePicker) findViewById(R.id.cache_purge_date_limit);
		GregorianCalendar gc = new GregorianCalendar();
		// The picker starts on the stored limit date.
		gc.setTimeInMillis(purger.getDateLimite());

		// Gestion des événnements
		datePicker.init(gc.get(Calendar.YEAR), gc.get(Calendar.MONTH), gc.get(Calendar.DAY_OF_MONTH),new OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int an, int mois, int jour) {
				// DatePicker and GregorianCalendar both number months from 0, so the month passes
				// through unchanged. The time is midnight local time.
				GregorianCalendar gc = new GregorianCalendar(an, mois, jour);
				purger.setDateLimite(gc.getTimeInMillis());
				// Actualise la vue
				rafraichirEchelles();
			}
		});

		setSelectionIgnorerDate(purger.getIgnoreDate());
		setCritereDate(purger.getCritereDate(), true);

		btIgnorerDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean ok = purger.inverseIgnoreDate();
				setSelectionIgnorerDate(ok);
				// Turning a criterion back on cancels the size limit, because the two are
				// exclusive.
				if ( ok==false) desactiverLimiteTaille();
				// Actualise la vue
				rafraichirEchelles();
			}
		});

		//-------------------------------------
		// Ignorer la sélection du territoire
		btIgnorerTerritoire = (ImageButton) findViewById(R.id.cache_purge_ignore_territoire);
		// Spinner pour le choix du territoire
		vueTerritoires = (Spinner) findViewById(R.id.cache_purge_choisir_territoire);

		listeItemTerr = new ArrayList<ItemTerritoire>();
		listeTerritoire = new ArrayList<String>();

		// Must run after both lists exist and before the adapter wraps listeTerritoire.
		int ixTerrSelect = updateListeTerritoires();

		// replacer la liste déroulante des territoires dans sa vue
		ArrayAdapter<String> adapterTerritoire = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listeTerritoire);
		adapterTerritoire.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		vueTerritoires.setAdapter(adapterTerritoire);
		// sélectionner le premier territoire si le territoire choisi n'est plus présent
		if (ixTerrSelect==-1 && !listeItemTerr.isEmpty()) {
			purger.setTerritoire(listeItemTerr.get(0).getCode());
		}

		// This setSelection happens before the listener is attached, so it does not call
		// rafraichirEchelles.
		vueTerritoires.setSelection(ixTerrSelect==-1 ? 0 : ixTerrSelect,true);		// choix du territoire via la vue

		// --------- Gestion des événnements---------------
		vueTerritoires.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// The position is valid in listeItemTerr because the spinner adapter wraps the
				// parallel listeTerritoire.
				ItemTerritoire itt = listeItemTerr.get(position);
				logger.debug("onItemSelected territoire "+itt.getCode());
				purger.setTerritoire(itt.getCode());
				rafraichirEchelles();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				logger.debug("ps de selection territoire ");
			}
		});

		setSelectionIgnorerTerritoire(purger.getIgnoreTerritoire());

		btIgnorerTerritoire.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				boolean ok = purger.inverseIgnoreTerritoire();
				setSelectionIgnorerTerritoire(ok);
				if (ok==false) desactiverLimiteTaille();
				// Actualise la vue
				rafraichirEchelles();
			}
		});

		//-----------------------------------------------------
		// Modifier la sélection des tuiles à supprimer pour chaque échelle
		btIgnorerEchelle = (ImageButton) findViewById(R.id.cache_purge_ignore_echelle);

		vueEchelles = (Button)findViewById(R.id.cache_purge_choisir_echelle);

        // Must exist before rafraichirEchelles, which sets the adapter on its list view.
        lvEchellesDialog = new SelectionEchelleDialog(this);

		// The counts are computed before the ignore state is drawn.
		rafraichirEchelles();
		setSelectionIgnorerEchelle(purger.getIgnoreZooms());

		vueEchelles.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recomputed just before showing, so the dialog shows current numbers.
				rafraichirEchelles();
				lvEchellesDialog.show();
			}
		});

		btIgnorerEchelle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean ok = purger.inverseIgnoreZooms();
				setSelectionIgnorerEchelle(ok);
				// Disabling "ignore scales" cancels any size limit.
				if (ok==false) {
					desactiverLimiteTaille();
					logger.debug("parent view "+lvEchellesDialog.vw.getParent());
				}
				// Actualise le nombre de tuiles à purger
				rafraichirNbTuiles();
			}
		});

		/* TAILLE (facultatif = Limite le nombre de tuiles à supprimer du cache)*/
		vueTailles = (Spinner)findViewById(R.id.cache_purge_choisir_taille);
		// remplit la liste avec les limites possibles
		ArrayList<String> listeTaille = createListeTaille();
		ArrayAdapter<String> adapterTaille = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listeTaille);
		adapterTaille.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		vueTailles.setAdapter(adapterTaille);

		vueTailles.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v,
					int position, long id) {
				logger.debug("onItemSelected vueTailles "+position+" id "+id+" lim "+limitesTaille[position]);
				// A true result means a size limit is now active and takes priority, so the
				// territory, date and scale criteria are switched off. Otherwise the limit is
				// cleared and those criteria stay usable.
				boolean ok = purger.setNbLimit(limitesTaille[position]);
				if (ok) {
					logger.debug("dévalider les critères  territoire/date/zooms");
					desactiverSelections();
				} else {
					// griser la purge limitée car les autres boutons sont plus prioritaires
					logger.debug("les critères  territoire/date/zooms restent actifs");
					desactiverLimiteTaille();
				}
				afficherNbTuilesPurge();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Picks the first entry whose value is at least the stored limit. For example, a limit of
		// 300 selects index 4 (500), and -1 selects index 0.
		long nbLimit = purger.getNbLimit(nbTotalTuiles);
		int ixNb = 0;
		while (limitesTaille[ixNb]<nbLimit) ixNb++;
		logger.debug("selection NbMax:"+nbLimit+" ixTaille:"+ixNb);
		// chosir la taille par défaut
		vueTailles.setSelection(ixNb,true);

		//------------------------------------------------------------------------
		// "Purger" : bouton d'activation de la suppression ---------------------------------------

		btPurger.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button starts a purge or interrupts the running one.
				if (!purger.isPurgeGlobaleEnCours()) {
					if (nbTuilesPurge != 0) {
						logger.debug("purger");
						demarrerPurge();
					}
				}
				else {
					logger.debug("interrompre");

					// The screen is re-enabled and refreshed before the purger is told to
					// interrupt.
					arreterPurge();
					purger.interrompre(true);
				}
			}
		});

		rafraichirNbTuiles();

		// Purge en cours
		if (purger.isPurgeGlobaleEnCours()) {
			validerLesBoutons(false);
			setProgressBarIndeterminateVisibility(true);		// en mode purge
		}

	}

	@Override
	public void onBackPressed() {
		logger.debug("onBackPressed");
		super.onBackPressed();
	}

	/**
	 * Lancer la suppression des tuiles sélectionnées
	 * Dévalider les boutons et Afficher "Interrompre"
	 *
	 */
	private void demarrerPurge() {
		btPurger.setText(TelvarelApplication.getInstance().getString(R.string.interrompre_purge));
		// The purge runs in the purger; this screen only locks its controls and shows progress.
		purger.activePurge();
		setProgressBarIndeterminateVisibility(true);		// en mode purge
		validerLesBoutons(false);
	}

	/**
	 * Interrompre la suppression des tuiles et remettre le libellé du bouton de purge
	 *
	 */
	private void interromprePurge() {

		purger.interrompre(false);
		btPurger.setText(TelvarelApplication.getInstance().getString(R.string.purger));

	}

	private void arreterPurge() {
		validerLesBoutons(true);
		setProgressBarIndeterminateVisibility(false);
		updateInfoCaches();
		// màj du nombre de tuiles par territoire
		int ixTerrSelect = updateListeTerritoires();
		((ArrayAdapter<?>) vueTerritoires.getAdapter()).notifyDataSetChanged();
		// After a purge the selected territory may have no tiles left. Territory filtering is then
		// switched off and index 0 is shown.
		if (ixTerrSelect==-1) {
			ixTerrSelect=0;
			purger.setIgnoreTerritoire(true);
			setSelectionIgnorerTerritoire(true);
		}
		vueTerritoires.setSelection(ixTerrSelect,true);
		rafraichirEchelles();
	}

	private void continuerPurge() {

		purger.reprendre();
	}

	/**
	 * Fin de la purge : réactive la vue depuis le thread principal
	 */
	void endPurge() {
		// Delivers the end of the purge to the UI thread through the handler created in onCreate.
		handler.post(new Runnable() {
			@Override
			public void run() {
				arreterPurge();
			}
		});
	}
	private void endPurgeHook() {
		// Same effect as endPurge, but through runOnUiThread, so callers on any thread may use it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				arreterPurge();
			}
		});
	}

	/**
	 * Mettre à jour le bouton avec le nombre de tuiles traitées
	 * @param nb nombre de tuiles à afficher
	 */
	private void infoPurge(final long nb) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The count is shown in parentheses after the "interrompre" label while the purge
				// runs.
				btPurger.setText(TelvarelApplication.getInstance().getString(R.string.interrompre_purge)+"("+nb+")");
			}
		});
	}

	private void infoPurgeHook(final long nb) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				btPurger.setText(TelvarelApplication.getInstance().getString(R.string.interrompre_purge)+"("+nb+")");
			}
		});
	}
	/**
	 * Static entry points for the purge code. They reach the screen through the last instance
	 * stored in activity.
	 */
	public static void majInfoPurge(long nb) {
		activity.infoPurgeHook(nb);
	}
	public static void majFinPurge() {
		activity.endPurgeHook();
	}

	@Override
	public boolean isSelectionModifable() {
		return true;
	}
	@Override
	public String getTexteEchelle(int cache, int indexEchelle, boolean plan) {
		return null;
	}
	@Override
	public int getNbSelect(int cache, int indexEchelle, boolean plan) {
		return 0;
	}

}
