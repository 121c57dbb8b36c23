/*
 * Singleton that talks to a remote partner API on behalf of the user's idIGN, which it loads from
 * settings, validates and replaces. Request URLs are built by appending parameter templates to a
 * configurable base URL. Transfert_http then runs each request and hands the response to a
 * delegate object. Reads (lists, details, searches) go through getFromEspaceLoisir with no body.
 * Embark requests and marker or track uploads go through pushToEspaceLoisir with a body. Changing
 * the id, or listing tracks while offline, purges stored tracks and markers from the trace layer's
 * Mag_reperes_traces, and static helpers turn JSON response fields into small HTML fragments.
 */
package com.telvarel;

import android.app.Activity;
import android.widget.Toast;

import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.StringSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EspaceLoisir {
	
	private static final Logger logger = Logger.getLogger("EspaceLoisir");

	static final String URL_API_EL_BASE = "https://ignrando.fr/fr/partenaires/api/";
	static final String URL_API_CIRKWI_BASE = "http://ignrando.fr/cirkwi-server/xi/mobile/";
	
	/**
	 * Query fragments that are passed as the last argument of URL_PARAM_EL_RECHERCHE, where they
	 * are appended after its final "&".
	 */
	static final String QUERY_RECH_INSEE = "lieu=%s";
	static final String QUERY_RECH_DEP = "departement=%s";
	static final String QUERY_RECH_COMM = "commune=%s";
	/**
	 * Four %f values give the two corner coordinates, with the corners separated by ";".
	 */
	static final String QUERY_RECH_BB = "boundingBox=%f,%f;%f,%f";
	
	/**
	 * Parameter templates that get appended to getUrlBase(); for example idIGN "ABC" and type
	 * "poi" give the base followed by "objets?idign=ABC&types=poi".
	 */
	private static final String URL_PARAM_EL_LISTE = "objets?idign=%s&types=%s";
	private static final String URL_PARAM_EL_TRACE = "parcours?idign=%s&idobjet=%d";
	private static final String URL_PARAM_EL_POI = "poi?idign=%s&idobjet=%d";
	private static final String URL_API_EL_TRACE = "https://ignrando.fr/fr/partenaires/api/parcours?idign=%s&idobjet=%d";
	private static final String URL_API_EL_POI = "https://ignrando.fr/fr/partenaires/api/poi?idign=%s&idobjet=%d";
	
	private static final String URL_PARAM_EL_EMBARQ = "embark?action=%s&idign=%s&idparcours=%d";
	/**
	 * The %d takes 1 or 0 for approval, then come idIGN and the type, and the last %s is a whole
	 * query fragment such as "departement=38".
	 */
	private static final String URL_PARAM_EL_RECHERCHE = "recherche?publie=1&mobile=1&prive=0&approved=%d&idign=%s&types=%s&%s";
	private static final String URL_PARAM_DETAIL = "%s?idign=%s&idobjet=%d";
	
	private static final String URL_REDIRECT_PARCOURS_IGN = "https://ignrando.fr/fr/parcours/fiche/details/id/";
	
	private static final String URL_UP_POIS = "http://ignrando.fr/cirkwi-server/xi/mobile/ajoutPoi.php";
	private static final String URL_UP_PARCOURS = "http://ignrando.fr/cirkwi-server/xi/mobile/ajoutCircuit.php";
	
	/**
	 * Created lazily by getInstance on first call and kept for the life of the process.
	 */
	private static EspaceLoisir espaceLoisir;
	
	/**
	 * Kept in fields so that the export object stays reachable while it acts as the transfer
	 * delegate for its upload.
	 */
	ExportPoisEL exportPoisEL;
	ExportParcoursEL exportParcoursEL;
	
	/**
	 * Fresh delegates are created for each list or search request, and each one receives the
	 * parsed response of its request.
	 */
	OutdoorPOI outdoorPoi;
	OutdoorParcours outdoorParcours;
	IGNrandoParcours ignRandoParcours;
	
	/**
	 * Set to true once a search request has been dispatched; while it is true, both
	 * rechercherParcours overloads refuse a new search and show a toast.
	 */
	boolean rechercheParcoursEncours = false;
	
	// recup de l'idign dans les réglages
	String idIGN = SettingsRepository.get(StringSetting.ID_IGN_RANDO);
	
	public static EspaceLoisir getInstance() {
		if (espaceLoisir == null) {
			espaceLoisir = new EspaceLoisir();
		}
		return espaceLoisir;
	}
	
	EspaceLoisir() {
	}
	
	boolean isRechercheParcoursEncours() {
		return rechercheParcoursEncours;
	}
	
	/**
	 * Reloads idIGN from settings on each call, so an id set only in memory through setIdIgnRando
	 * is overwritten here; "?" counts as empty.
	 */
	boolean isIdIGNEmpty () {
		
		idIGN = SettingsRepository.get(StringSetting.ID_IGN_RANDO);
		
		if (idIGN != null && idIGN.length() != 0 && (! idIGN.equals("?")) ) {
			return false;
		}
		return true;
	}
	
	/**
	 * recup
	 * @return null si vide ou incorrect (avec toast), sinon le bon idIGN
	 */
	public String getIdIGN () {
		
		String validIdIgn = null;
		
		if ( idIGN != null
				 && (! idIGN.equals("?"))
				 && idIGN.length() > 0 ) {
			
			// Unlike the pattern in validateAndSetIdIgn, this character class also lists a space.
			String expressionRegulière = "[^[A-Z][a-z][0-9] ]";
			Pattern pattern = Pattern.compile(expressionRegulière);
			Matcher matcher = pattern.matcher(idIGN);
			
			if (matcher.find()) {
				Toast.makeText(TelvarelActivity.telvarelActivity,
						TelvarelApplication.getInstance().getString (R.string.idign_incorrect), Toast.LENGTH_SHORT).show();
			}
			else{
				validIdIgn = idIGN;
			}
		}
		logger.debug("getIdIGN : " + validIdIgn);
		return validIdIgn;
	}
	
	/**
	 * Stores nouvelId in settings and in memory only when no usable id exists yet. After that it
	 * schedules a purchase fetch on the activity's handler five seconds later.
	 */
	void setIdIGNifEmpty (final String nouvelId) {
		if ( isIdIGNEmpty ()) {
			SettingsRepository.set(StringSetting.ID_IGN_RANDO, nouvelId);
			idIGN = nouvelId;

			TelvarelActivity.telvarelActivity.getHandlerRetour().postDelayed(new Runnable() {
				public void run() {
					Eloge.getInstance().fetchIgnStorePurchases(nouvelId);
				};
			}, 5000);
		}
	}
	
	/**
	 * Changes only the in-memory id; settings are left untouched, so the next isIdIGNEmpty call
	 * reloads the stored value.
	 */
	public static void setIdIgnRando (String id) {
		
		EspaceLoisir espel = EspaceLoisir.getInstance();
		
		espel.idIGN = id;
		
	}
	

	/**
	 * @param activite
	 * @param idReçu
	 * @return false si idIgnRando incorrect ou true si correct
	 */
	public static boolean validateAndSetIdIgnRando (Activity activite, String idReçu) {
		
		EspaceLoisir espel = EspaceLoisir.getInstance();
		return espel.validateAndSetIdIgn (activite, idReçu);
		
	}
	
	
	/**
	 * Accepts the id only when the pattern finds no match. An id equal to the current one returns
	 * true with no side effects, and the new id is kept in memory only, not written to settings.
	 */
	private boolean validateAndSetIdIgn (Activity activite, final String id) {

		String expressionRegulière = "[^[A-Z][a-z][0-9]]";
		Pattern pattern = Pattern.compile(expressionRegulière);
		Matcher matcher = pattern.matcher(id);

		if (matcher.find()) {
			logger.debug ("idign incorrect : " + id);
			Toast.makeText(activite,
					activite.getString (R.string.idign_incorrect), Toast.LENGTH_LONG).show();
			return false;
		}
		else {
			logger.debug ("idign correct : " + id);
			if (! idIGN.equals(id)) {
				// on détruit tous les anciens POI et parcours 
				flushAllParcours ();
				flushAllPois ();
				IGNrandoParcours.flushAllParcours();
				this.idIGN = id;
				logger.debug ("nouvel idIGN : " + idIGN);
				
				if (id != null) {
					// The purchase fetch for the new id runs five seconds later on the activity's
					// handler rather than inline.
					TelvarelActivity.telvarelActivity.getHandlerRetour().postDelayed(new Runnable() {
						public void run() {
							Eloge.getInstance().fetchIgnStorePurchases(id);
						};
					}, 5000);
				}
				
			}
			return true;
		}
	}
	
	/**
	 * A non-empty urlDownload from the configuration replaces the default base. Parameter
	 * templates are appended to it directly, so it must end with the path separator.
	 */
	String getUrlBase () {
		String site = PyramidConfig.configIgn.urlDownload;
		if (site == null || site.length() == 0) {
			return URL_API_EL_BASE;
		}
		return site;
	}
	
	String getUrlUpPois () {
		String site = PyramidConfig.configIgn.urlUploadPoi;
		if (site == null || site.length() == 0) {
			site = URL_UP_POIS;
		}
		return site;
	}
	
	String getUrlUpParcours () {
		String site = PyramidConfig.configIgn.urlUploadParcours;
		if (site == null || site.length() == 0) {
			site = URL_UP_PARCOURS;
		}
		return site;
	}
	
	/**
	 * With the default base and id_parcours 42, the result is that base followed by "42"; a
	 * configured value such as ".../%d/x" instead has 42 formatted in place of %d.
	 */
	String getUrlRedirectRedirectIgn (int id_parcours) {
		
		String site = PyramidConfig.configIgn.urlRedirectTrace;
		if (site == null || site.length() == 0) {
			site = URL_REDIRECT_PARCOURS_IGN;
		}
		// The redirect is used as a format pattern when it holds a %d placeholder; otherwise, as
		// for the default constant and the shipped configuration, the id is appended to it.
		String url = site.contains("%d") ? String.format(site, id_parcours) : site + id_parcours;
		
		return url;
	}
	
	
	
	/**
	 * An empty id is only logged, and the request is sent anyway. Each call replaces outdoorPoi,
	 * so earlier list results are no longer held by this class.
	 */
	void getListePoi () {
		
		if (idIGN.length() == 0) {
			logger.debug ("il faut renter un idIGN");
		}
		
		outdoorPoi = new OutdoorPOI ();
		
		String url = String.format(getUrlBase() + URL_PARAM_EL_LISTE, idIGN, "poi");
		logger.debug("url : " + url);
		getFromEspaceLoisir (url, outdoorPoi);
	}
	
	void getDetailPoi (RepereEspaceLoisir rep) {
		
		// rep.id_ign fills a %d placeholder, so it must be an integral value.
		String url = String.format(getUrlBase() + URL_PARAM_EL_POI, idIGN, rep.id_ign);
		logger.debug("url : " + url);
		getFromEspaceLoisir (url, rep);
	}
	
	
	/**
	 * récup de toute la liste sur le serv
	 */
	void getListeParcours ()
	{
		if (idIGN.length() == 0) {
			logger.debug ("il faut renter un idIGN");
		}
		// getFromEspaceLoisir returns false only when there is no connectivity. In that case the
		// list cannot be refreshed, and only expired tracks are purged locally.
		outdoorParcours = new OutdoorParcours ();
		String url = String.format(getUrlBase() + URL_PARAM_EL_LISTE, idIGN, "parcours");
		// sans réseau, on purge les parcours expirés
		if (getFromEspaceLoisir (url, outdoorParcours) == false)
		{
			flushParcoursExpires ();
		}
	}
	
	void getDetailParcours (ParcoursEspaceLoisir parcours) {
		
		String url = String.format(getUrlBase() + URL_PARAM_EL_TRACE, idIGN, parcours.id_ign);
		logger.debug("url : " + url);
		getFromEspaceLoisir (url, parcours);
	}
	
	void nouveauDetailParcoursRecu () {
		
	}
	
	void nouveauDetailPoiRecu () {
		
	}
	
	/**
	 * Returns true only when a non-empty query was built and the request was dispatched. A null or
	 * empty query from formateRequete returns false without any network call.
	 */
	boolean rechercherParcours (int typeRecherche, String requete, boolean isApprouve) {
		
		if (isIdIGNEmpty ()) {
			logger.debug ("il faut renter un idIGN");
		}
		
		// The toast is posted to the UI thread, because this method may be called from a thread
		// other than the UI thread.
		if (rechercheParcoursEncours) {
			TelvarelActivity.telvarelActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(TelvarelActivity.telvarelActivity, "Recherche déjà en cours", Toast.LENGTH_SHORT).show();
				}
			});
			
			return false;
		}
		
		ignRandoParcours = new IGNrandoParcours ();
		String query = IGNrandoParcours.formateRequete (typeRecherche, requete);
		logger.debug("query : " + query);

		if ( query != null && query.length() != 0) {
			// For example approval true, idIGN "ABC" and query "departement=38" give the base
			// followed by
			// "recherche?publie=1&mobile=1&prive=0&approved=1&idign=ABC&types=parcours&departement=38".
			String url = String.format(getUrlBase() + URL_PARAM_EL_RECHERCHE,
					isApprouve ? 1 : 0,
					idIGN,
					"parcours", query);
			
			logger.debug("url : " + url);
			// Previous search results are flushed before the request is sent, so a failed dispatch
			// still leaves the result list empty.
			IGNrandoParcours.flushAllParcours();
			boolean req = getFromEspaceLoisir (url, ignRandoParcours);
			
			if (req) {
				// The flag is raised only if the request actually left; when offline, a later
				// search is still allowed.
				rechercheParcoursEncours = true;
			}
			
			return req;
		}
		return false;
	}
	
	/**
	 * recherche avec approbation selon le réglage (1 par défaut)
	 * @param requete
	 */
	boolean rechercherParcours (String requete) {
		
		if (isIdIGNEmpty ()) {
			logger.debug ("il faut renter un idIGN");
		}
		
		if (rechercheParcoursEncours) {
			TelvarelActivity.telvarelActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(TelvarelActivity.telvarelActivity, "Recherche déjà en cours", Toast.LENGTH_SHORT).show();
				}
			});
			
			return false;
		}
		
		ignRandoParcours = new IGNrandoParcours ();
		String query = IGNrandoParcours.formateRequete (requete);
		if (query != null && query.length() != 0) {
			// Approval defaults to 1 and is changed only when the IGN_APPROVAL setting exists, in
			// which case false maps to 0.
			int approb = 1;
			if (SettingsRepository.contains(BooleanSetting.IGN_APPROVAL)) {
				approb = SettingsRepository.get(BooleanSetting.IGN_APPROVAL) ? 1 : 0;
			}
			logger.debug ("approbation" + (approb == 1 ? true : false));
			
			String url = String.format(getUrlBase() + URL_PARAM_EL_RECHERCHE, approb, idIGN, "parcours", query);
			
			logger.debug ("req : " + IGNrandoParcours.formateRequete (requete));
			logger.debug ("url : " + url);
			IGNrandoParcours.flushAllParcours();
			boolean req = getFromEspaceLoisir (url, ignRandoParcours);
			
			if (req) {
				rechercheParcoursEncours = true;
			}
			return req;
		}
		return false;
	}
	
	/**
	 * embarquer ou débarquer
	 * @param embarquement_ou_pas vrai si embarquement
	 * @param id_parcours_espace
	 * @param deleg
	 * @return
	 */
	boolean embarqueParcours (boolean embarquement_ou_pas, int id_parcours_espace, delegation_transfert deleg)
	{
		if (isIdIGNEmpty ()) {
			logger.debug ("il faut renter un idIGN");
		}
		
		// With embarquement_ou_pas true, idIGN "ABC" and id 7, the URL is the base followed by
		// "embark?action=embarquer&idign=ABC&idparcours=7".
		String url = String.format(getUrlBase() + URL_PARAM_EL_EMBARQ,
				embarquement_ou_pas ? "embarquer" : "desembarquer", idIGN, id_parcours_espace);
		logger.debug("url : " + url);
		
		// The URL is split at "?" so that the parameters travel as the request body of
		// pushToEspaceLoisir rather than in the query string: index 0 is the endpoint and index 1
		// is the encoded parameters.
		String[] tabUrl = url.split("\\?");
		
		logger.debug("url : " + tabUrl [0] + "\ndata : " + tabUrl [1]);
		
		// Without a delegate, nothing is sent and false is returned.
		if (deleg != null) {
			return pushToEspaceLoisir (tabUrl [0], tabUrl [1], deleg);
		}
		return false;
	}

	
	/**
	 * @param url adresse à charger
	 * @param delegTrsf delégation pour rentrer les infos
	 */
	private boolean getFromEspaceLoisir (String url, delegation_transfert delegTrsf) {
		
		// Returns true as soon as the request is handed to Transfert_http, not when it succeeds;
		// the response arrives later through delegTrsf. The null body passed to loadHttp
		// distinguishes these reads from pushToEspaceLoisir.
		Transfert_http thttp = Transfert_http.getInstance();
		
		if (Connectivite.isConnected(TelvarelApplication.getInstance())) {
			// Sets the read timeout on the shared Transfert_http instance to 60000 ms before every
			// request.
			thttp.setTimeOutRead(60000);
			thttp.loadHttp(url, null, delegTrsf, 0, 0);
			return true;
		}
		else {
			Toast.makeText(TelvarelActivity.telvarelActivity,
					TelvarelApplication.getInstance().getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}
		return false;
	}
	
	boolean pushPoi (Repere_pos rep, String categorie) {
		
		if (idIGN != null && idIGN.length() > 0) {
			// "\\D+" strips every non-digit, so "AB 12 34" becomes "1234". An id with no digits at
			// all therefore yields "".
			String idIGNsansEspaces = idIGN.replaceAll("\\D+","");
			exportPoisEL = new ExportPoisEL (idIGNsansEspaces, rep, categorie);
			// The result of pushToEspaceLoisir is not used here; true only means that an id was
			// present and the export was built.
			pushToEspaceLoisir(getUrlUpPois(), exportPoisEL.requete_xml, exportPoisEL);
			return true;
		}
		
		return false;
	}
	
	boolean pushParcours (Cont_trace trace, String categorie) {
		
		if (idIGN != null && idIGN.length() > 0) {
			String idIGNsansEspaces = idIGN.replaceAll("\\D+","");
			exportParcoursEL = new ExportParcoursEL (idIGNsansEspaces, trace, categorie);
			pushToEspaceLoisir(getUrlUpParcours(), exportParcoursEL.requete_xml, exportParcoursEL);
		}
		else {
			return false;
		}
		
		return true;
	}
	

	/**
	 * envoyer
	 * @param url
	 * @param tbChxml
	 * @param delegTrsf
	 */
	private boolean pushToEspaceLoisir (String url, String tbChxml, delegation_transfert delegTrsf) {
		
		logger.debug("pushToEspaceLoisir:" + url + "\n" + tbChxml);
		
		Transfert_http thttp = Transfert_http.getInstance();
		
		if (Connectivite.isConnected(TelvarelApplication.getInstance())) {
			thttp.setTimeOutRead(60000);
			thttp.loadHttp(url, tbChxml, delegTrsf, 0, 0);
			return true;
		}
		else {
			Toast.makeText(TelvarelActivity.telvarelActivity,
					TelvarelApplication.getInstance().getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}
		return false;
	}

	/**
	 * Associated markers are deleted first, then the trace is removed from the store, and finally
	 * the object itself is destroyed.
	 */
	static void detruireParcours (ParcoursEspaceLoisir pel) {

		Mag_reperes_traces mag = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		
		logger.debug("suppression du groupe de reperes associés à " + pel.id_ign);
		mag.deleteGroupeReperesEspaceLoisir(pel.id_ign);

		logger.debug("suppression de la trace " + pel.id_ign);
		mag.supprime_trace(pel);

		pel.detruire();
	}

	
	void flushAllParcours () {
		
		logger.debug ("flushAllParcours");
		
		Mag_reperes_traces mag = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;

		// Récup de la liste des parcours
		HashMap<Integer, ParcoursEspaceLoisir> reps = new HashMap<Integer, ParcoursEspaceLoisir> ();
		
		for (Cont_trace trace : mag. tables_groupes_traces.get ("TRACES_ESPACE_LOISIR")) {
			if (trace instanceof ParcoursEspaceLoisir) {
				ParcoursEspaceLoisir pel = (ParcoursEspaceLoisir) trace;
				reps.put (pel.id_ign, pel);		
			}
		}
		
		//	2. suppression de la liste
		for (Map.Entry<Integer, ParcoursEspaceLoisir> entry : reps.entrySet ()) {
			ParcoursEspaceLoisir pel = entry.getValue ();
			detruireParcours (pel);
		}
	}
	
	/**
	 * Flush tous les Parcours sur site ign arrivés à date d'expiration
	 */
	void flushParcoursExpires () {
		
		logger.debug ("flushParcoursExpiress");
		
		Mag_reperes_traces mag = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;

		// Récup de la liste des parcours
		HashMap<Integer, ParcoursEspaceLoisir> reps = new HashMap<Integer, ParcoursEspaceLoisir> ();
		
		//	1. épuration de la liste
		for (Cont_trace trace : mag. tables_groupes_traces.get ("TRACES_ESPACE_LOISIR")) {
			if (trace instanceof ParcoursEspaceLoisir) {
				ParcoursEspaceLoisir pel = (ParcoursEspaceLoisir) trace;
				if (pel.isExpire()) {
					reps.put (pel.id_ign, pel);
				}
			}
		}
		
		//	2. suppression de la liste
		for (Map.Entry<Integer, ParcoursEspaceLoisir> entry : reps.entrySet ()) {
			ParcoursEspaceLoisir pel = entry.getValue ();
			detruireParcours (pel);
		}
	}
	
	void flushAllPois () {
		
		logger.debug ("flushAllPois");
		
		Mag_reperes_traces mag = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;

		// Récup de la liste des POI
		HashMap<Integer, RepereEspaceLoisir> reps = new HashMap<Integer, RepereEspaceLoisir> ();
		
		for (Repere_pos repe : mag. tables_groupes.get ("REPERES_ESPACE_LOISIR")) {
			if (repe instanceof RepereEspaceLoisir) {
				RepereEspaceLoisir rep = (RepereEspaceLoisir) repe;
				reps.put (rep.id_ign, rep);		
			}
		}
		
		//	2. suppression
		for (Map.Entry<Integer, RepereEspaceLoisir> entry : reps.entrySet ()) {
			int id = entry.getKey ();
			RepereEspaceLoisir rep = entry.getValue ();
			logger.debug("suppression du repere " + id);
			mag.supprime_repere(rep);
		}
	}

	
	/**
	 * Always reads the derniere_modification field and parses it as yyyy-MM-dd HH:mm:ss in the
	 * default time zone. A missing or malformed value yields 0.
	 */
	static long parseDate (JSONObject jsobj, String libelle) {

		String snd = jsobj.optString ("derniere_modification");

		SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");

		long date = 0;
		try {
			Date dateEL = sdf.parse (snd);
			date = dateEL.getTime ();
		} catch (ParseException ex) {
		}

		return date;
	}
	
	
	/**
	 * Logs only the keys of the map, for debugging; the values are fetched but not printed.
	 */
	void afficheMap (HashMap<Integer, RepereEspaceLoisir> reps) {
		
		for (Map.Entry<Integer, RepereEspaceLoisir> entry : reps.entrySet ()) {
			int ign_id = entry.getKey ();
			RepereEspaceLoisir pel = entry.getValue ();
			logger.debug("rep " + ign_id);
		}
	}
	
	static void afficheMapReperes (HashMap<Integer, RepereEspaceLoisir> reps) {

		for (Map.Entry<Integer, RepereEspaceLoisir> entry : reps.entrySet ()) {
			int ign_id = entry.getKey ();
			RepereEspaceLoisir pel = entry.getValue ();
			logger.debug("rep " + ign_id);
		}
	}
	
	static void afficheMapParcours (HashMap<Integer, ParcoursEspaceLoisir> reps) {

		for (Map.Entry<Integer, ParcoursEspaceLoisir> entry : reps.entrySet ()) {
			int ign_id = entry.getKey ();
			ParcoursEspaceLoisir pel = entry.getValue ();
			logger.debug("parcours " + ign_id);
		}
	}
	
	
	/**
	 * Logs the response size and status code, then parses the body when there is one. It returns
	 * true in every case.
	 */
	public boolean retour_transfert (InputStream pthreadreponse, Transfert_http.HttpStatusResponse reponseHTTP) {

		logger.debug ("retour_transfert espace loisir : taille " + reponseHTTP.tailleReponse
				+ ", code reponse " + reponseHTTP.codeReponse);
		
		if (pthreadreponse != null) {
			
			parse (pthreadreponse);
		}
		
		return true;
	}
	
	
	/**
	 * Reads line by line and re-adds "\n" after each line, so the text always ends with a newline.
	 * The stream is closed only on success, and any exception yields null.
	 */
	static String streamToJson (InputStream in) {
		String json = null;
		
		try {
			BufferedReader buffer = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			StringBuilder all = new StringBuilder();
		
			String line;
		
			while ((line = buffer.readLine()) != null) {
				all.append(line + "\n");
			}
		
			in.close();
			json = all.toString();
			
		} catch (Exception e) {
			logger.debug ("Buffer ErrorError converting result " + e.toString());
			return null;
		}
		
		return json;
	}
	
	/** teste en lisant par blocs de 8k*/
	String streamToJson2 (InputStream in) {
		String json = null;
		
		try {
			BufferedReader buffer = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			int tailleBuffer = 8192;
			StringBuffer all = new StringBuffer(400000);
		
			char [] cs = new char [tailleBuffer];
			int tailleTotale = 0;
			
			while (true) {
				int	length = buffer.read(cs, 0, tailleBuffer);
				if (length == -1)
					break;
				tailleTotale += length;
				all.append(cs, 0, length);
			}
		
			all.append("\n");
			in.close();
			
			logger.debug ("taille totale buffer = " + tailleTotale);
			
			json = new String(all);
			
		} catch (Exception e) {
			logger.debug ("Buffer ErrorError converting result " + e.toString());
			return null;
		}
		
		logger.debug ("longueur chaine json " +json.length());
		
		return json;
	}
	
	
	/**
	 * Returns "" only when contenu is exactly ""; a null contenu is concatenated as the text
	 * "null".
	 */
	static String formaterChaine (String pref, String contenu) {
		
		String ch = new String("");
		
		if (! "".equals(contenu)) {
			
			ch = new String("<b>" + pref + "</b> : " + contenu + "<br />");
		}
		
		return ch;
	}

	/**
	 * For pref "Notes" and ["a","b"], the result is "<b>Notes</b> : a, b<br />"; an empty array
	 * gives "".
	 */
	static String formaterLigne (String pref, JSONArray ja) {
		
		StringBuilder notes = null;
		
		if (ja.length() != 0) {
			notes = new StringBuilder("<b>" + pref + "</b> : ");
			
			for (int i = 0; i < ja.length(); ++i) {
				String rating = ja.optString(i);
				notes.append((i == 0 ? "" : ", ") + rating);
			}
			notes.append("<br />");
			
		}
		
		String ch = "";
		
		if ( notes != null) {
			ch = notes.toString();
		}
		return ch;
	}
	
	/**
	 * Only keys containing "_libelle" are printed. Each array object starts on a new line, with
	 * its values joined by " - ", and entries that are not objects are skipped by the empty catch.
	 */
	static String formaterLigne2 (String pref, JSONArray ja) {
		
		StringBuilder notes = new StringBuilder("<b>" + pref+"</b> : ");
		
		for (int i = 0; i < ja.length(); ++i) {
			
			try {
				JSONObject jo = ja.getJSONObject(i);
				Iterator<String> cles = jo.keys();
				
				boolean premier = true;
				
				while (cles.hasNext()) {
					String cle = cles.next();
					if (cle.contains("_libelle")) {
						String valeur = jo.optString(cle);
						
						notes.append((premier ? "<br />" : " - ") + valeur);
						premier = false;
					}
				}
			} catch (JSONException ex) {
			}
		}
		
		notes.append("</ul><br />");
		String ch = notes.toString();
		return ch;
	}
	
	/**
	 * Each category's label falls back to its code when the label is empty, and the same applies
	 * to the subcategory. The " - " separator is appended even when both are empty.
	 */
	static String formaterLigneCategories (String pref, JSONArray cattab) {
		
		StringBuilder notes = new StringBuilder("<b>" + pref + "</b> : ");
		
		JSONObject camap = null;
		
		for (int i = 0; i < cattab.length (); i++) {
			
			camap = cattab.optJSONObject (i);
			
			if (camap != null) {
				
				String libCategorie = camap.optString ("categorie_libelle", "");
				if (libCategorie.length() == 0) {
					libCategorie = camap.optString ("categorie_code", "");
				}
				notes.append ("<br />" +  libCategorie);
				
				String libCategorie_s = camap.optString ("souscategorie_libelle", "");
				if (libCategorie_s.length() == 0) {
					libCategorie_s = camap.optString ("souscategorie_code", "");
				}
				notes.append (" - " +  libCategorie_s);
			}
		}
		
		notes.append ("</ul><br />");
		String ch = notes.toString();
		return ch;
	}
	
	
	/**
	 * 
	 * @param pref
	 * @param yama
	 * @return notes
	 */
	static String formaterMultiligne (String pref, JSONObject yama) {
		
		StringBuilder notes = new StringBuilder ("");
		
		if (yama != null) {
			
			notes.append("<b>" + pref + "</b> : ");
			Iterator<String> iterator = yama.keys();
			while (iterator.hasNext()) {
				String cle = iterator.next();
				String donnee = yama.optString(cle, "");
				if (donnee != null && donnee.length() != 0 && ! donnee.equals ("null")) {
					notes.append ("<br />" + cle + " : " + donnee);
				}
			}
			notes.append("<br />");
			
		}
		
		return notes.toString();
	}
	
	/**
	 * Puts each array element on its own line after the heading; an empty array gives "".
	 */
	static String formaterMultiligne (String pref, JSONArray ja) {
		
		StringBuilder notes = null;
		
		if (ja.length() != 0) {
			notes = new StringBuilder("<b>" + pref + "</b> : ");
			
			for (int i = 0; i < ja.length(); ++i) {
				String url = ja.optString(i, "");
				notes.append("<br />" + url);
			}
			notes.append("<br />");
		}
		
		String ch = "";
		
		if ( notes != null) {
			ch = notes.toString();
		}
		return ch;
	}
	
	/**
	 * Each object becomes one line, for example {"a":"1","b":"2"} gives "a : 1, b : 2<br />".
	 * Entries that are not objects are skipped, and a null or empty array gives "".
	 */
	static String formater3Niveaux (String pref, JSONArray info) {
		
		StringBuilder notes = null;

		int longueurInfo = 0;
		if (info != null) {
			longueurInfo = info.length();
		}
		
		if (longueurInfo != 0) {
			notes = new StringBuilder("<b>" + pref + "</b> : <br />");
			
			for (int i = 0; i < info.length(); ++i) {
				JSONObject ja2 = info.optJSONObject(i);
				
				if (ja2 != null) {
					
					Iterator<String> iterator = ja2.keys();
					boolean premier = true;
					
					while (iterator.hasNext()) {
						String cle = iterator.next();
						String valeur = ja2.optString(cle, "");
						
						if (premier) {
							premier = false;
						}
						else {
							notes.append(", ");
						}
						notes.append(cle + " : " + valeur);
					}
					
					notes.append("<br />");
				}
			}
		}
		
		String ch = "";
		
		if ( notes != null) {
			ch = notes.toString();
		}
		return ch;
	}
	
	
	/**
	 * The first value of each object is written as a label " -- v : ", and each later value is
	 * followed by "<br />". For example {"titre":"Parking","texte":"Gratuit"} gives " -- Parking :
	 * Gratuit<br />"; an object with a single key ends without a line break.
	 */
	static String formaterInfoComp (String pref, JSONArray info) {
		
		StringBuilder notes = null;

		int longueurInfo = 0;
		if (info != null) {
			longueurInfo = info.length();
		}
		
		if (longueurInfo != 0) {
			notes = new StringBuilder("<b>" + pref + "</b> : <br />");
			
			for (int i = 0; i < info.length(); ++i) {
				JSONObject ja2 = info.optJSONObject(i);
				
				if (ja2 != null) {
					
					Iterator<String> iterator = ja2.keys();
					boolean premier = true;
					
					while (iterator.hasNext()) {
						String cle = iterator.next();
						String valeur = ja2.optString(cle, "");
						
						if (premier) {
							premier = false;
							notes.append(" -- " + valeur+ " : ");
						} else {
							notes.append(valeur + "<br />");
						}
					}
				}
			}
		}
		
		String ch = "";
		
		if ( notes != null) {
			ch = notes.toString();
		}
		return ch;
	}
	
	
	static String formaterCategories (String pref, JSONArray categories) {
		
		StringBuilder notes = null;

		int longueurInfo = 0;
		if (categories != null) {
			longueurInfo = categories.length();
		}
		
		if (longueurInfo != 0) {
			notes = new StringBuilder("<b>" + pref + "</b> : <br />");
			
			for (int i = 0; i < categories.length(); ++i) {
				JSONObject categorie = categories.optJSONObject(i);
				
				if (categorie != null) {
					
					String libCategorie = categorie.optString("categorie_libelle", "");
					if (libCategorie.length() == 0) {
						libCategorie = categorie.optString("categorie_code", "");
					}
					notes.append("catégorie : " + libCategorie);
					
					String libActivite = categorie.optString("activite_libelle", "");
					if (libActivite.length() == 0) {
						libActivite = categorie.optString("activite_code", "");
					}
					notes.append(", activité : " + libActivite);
					
					String libDiff = categorie.optString("difficulte_libelle", "");
					// Difficulty is appended only when its label is non-empty; it has no fallback
					// to a code.
					if (libDiff.length() != 0) {
						notes.append(", difficulté : " + libDiff);
					}
					
					// duree is in seconds and is rendered as a GMT time of day; for example 5400
					// gives 5400000 ms, which formats as "1h 30mn", and 0 or a missing value
					// prints nothing.
					long duree = categorie.optLong("duree");
					if (duree != 0) {
		
						Date dt = new Date (duree * 1000);
						SimpleDateFormat format = new SimpleDateFormat ("H'h' mm'mn'");
						format.setTimeZone (TimeZone.getTimeZone ("GMT+0"));
						String sd = format.format(dt);
						
						notes.append(", durée:  " + sd);
					}
					
					notes.append("<br />");
				}
			}
		}
		
		String ch = "";
		
		if ( notes != null) {
			ch = notes.toString();
		}
		return ch;
	}
	
	/**
	 * Each key maps either to an array or to a scalar. Array elements that are objects print as
	 * "libelle (insee)", other elements print as their raw value, and scalars print as "key :
	 * value". Empty arrays print nothing, and a null object gives "".
	 */
	static String formaterLocalisations (String pref, JSONObject localisations) {
		
		StringBuilder notes = null;
		
		if (localisations != null) {
			notes = new StringBuilder("<b>" + pref + "</b> : ");
			
			
			Iterator<String> iterator = localisations.keys();
			while (iterator.hasNext()) {
				String cle = iterator.next();
				JSONArray valeur = localisations.optJSONArray(cle);
				
				if (valeur != null) {
					
					if (valeur.length() != 0) {
						notes.append("<br />" + cle + " : ");
						
						for (int i = 0; i < valeur.length(); ++i) {
							JSONObject laCommune = valeur.optJSONObject(i);
							
							if (laCommune != null) {
								String libelleCommune = laCommune.optString("libelle_commune", "");
								String inseeCommune = laCommune.optString("insee_commune", "");
								
								notes.append ((i == 0 ? "" : ", ") + libelleCommune + " (" + inseeCommune + ")");
							}
							else {
								String code = valeur.optString(i, "");
								notes.append ((i == 0 ? "" : ", ") + code );
							}
						}
					}
					
				}
				else {
					String code = localisations.optString(cle, "");
					notes.append ("<br />" + cle + " : " + code );
				}
				
			}
			notes.append("<br />");
		}
	
		
		String ch = "";
		
		if ( notes != null) {
			ch = notes.toString();
		}
		return ch;
	}
	
	/**
	 * Parses the response envelope and stops unless its success flag is true. The objet, objets
	 * and options fields are each optional, so a missing one is caught and left null, and when
	 * both are present objets takes precedence over objet.
	 */
	void parse (InputStream in) {
		
		// 1. lecture du json
		logger.debug ("parse transfert ");
		String json = streamToJson (in);
		
		// 2. analyse de la réponse
		JSONObject myJson = null;
		
		try {
			
			myJson = new JSONObject(json);

			boolean success = myJson.optBoolean ("success");
			
			logger.debug ("success " + success);
			
			if (! success) {
				return;
			}
			

			// chaque champ est optionnel

			JSONObject objet = null;	
			JSONArray objets = null;
			JSONArray options = null;
			
			try {
				objet = myJson.getJSONObject ("objet");
			} catch (JSONException e) {
			}
			
			try {
				objets = myJson.getJSONArray ("objets");
			} catch (JSONException e) {
			}
			
		
			try {
				options = myJson.getJSONArray ("options");
			} catch (JSONException e) {
			}

			if (objets != null) {
				
				logger.debug ("-------objets-------- nb = " + objets.length ());

				if (objets.length () > 0) {
					JSONObject objet0 = objets.optJSONObject(0);
					String typeObjet0 = objet0.optString ("type");
				}
				return;
			}
			
			if (objet != null) {
				String type = objet.optString ("type");

				logger.debug ("-------objet-------- " + type);
				
				if ("poi".equals (type)) {  // test inversé pour éviter l'exception si type non défini
				}
				else if ("parcours".equals (type)) {
				}
				return;
			}
		}
		catch (JSONException e) {
			logger.debug ("JSON Parse Error " + e);
			e.printStackTrace ();
		}

	}

	void getListeOptions() {
		
	}
}
