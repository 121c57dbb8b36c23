/*
 * Downloads the tiles of one area one at a time, using the single shared instance.
 * startDownloading builds an EmpriseIterator and requests the first tile, and each later
 * downloadNextTile call requests the next one and updates the progress counters. Two flags hold
 * the state: recuperationEnCours while a walk is active and recuperationInterrompue while it is
 * paused. Losing the network pauses the walk through interrompre(false), and reconnection resumes
 * it through reprendre.
 */
package com.telvarel;

/**
 * gestion du téléchargement de l'emprise via TileRequest<br>
 * Ecouteur de réseau avec possibilité de mettre en pause le téléchargement en cas de déconnexion et relancement
 */
public class EmpriseRetriever {

	private static final Logger	logger	= Logger.getLogger(EmpriseRetriever.class);

	private static EmpriseRetriever	singleton	= new EmpriseRetriever();

	/**
	 * retourne l'instance unique du gestionnaire de téléchargement de l'emprise
	 * @return retourne l'instance unique du gestionnaire de téléchargement de l'emprise
	 */
	public static EmpriseRetriever getInstance() {
		return singleton;
	}

	/**emprise à téléchargée*/
	CD_Emprise	empriseDB;


	TileAddress tileAddress;

	/** iterateur pour parcourir les tuiles à télécharger*/
	EmpriseIterator iterator;

	/**
	 * Set from startDownloading until the iterator returns null or interrompre(true) runs. While
	 * it is set, a new startDownloading is ignored.
	 */
	boolean recuperationEnCours = false;

	/**nombre total de tuiles demandées pour l'emprise*/
	int				nbDemande;

	/**
	 *  tuiles trouvées en cache, ou demandées et reçues 
	 */
	int				nbRecup;

	/**
	 * date departs et courante, pour mesurer le delai d'obtention de la derniere tuile
	 */
	long			ddeb, dcour;

	/** récupération interrompue ? */
	boolean			recuperationInterrompue;

	/**
	 * True only when a download is active, not paused, and belongs to the operation opId.
	 */
	boolean isRetrieveEnCours(int opId) {
		logger.debug("isRetrieveEnCours");
		if (empriseDB == null) logger.debug("empriseDB null"); else
			logger.debug("empriseDB "+opId);
		boolean r = recuperationEnCours && !recuperationInterrompue;
		if(r)
			r=empriseDB!=null&&empriseDB.op_id==opId;
		logger.debug("en cours : "+r);
		return r;
	}

	/**
	 * crée nouvelle emprise à télécharger
	 */
	EmpriseRetriever() {
		logger.debug("constructeur EmpriseRetriever");
	}

	/***
	 * lance la récupération des tuiles d'une empprise
	 * 
	 * @param empriseDB emprise à télécharger
	 * @return vrai si une récupération était déjà en cours
	 */
	boolean startDownloading(CD_Emprise empriseDB) {
		// Returns the previous state, so true means this call was ignored because another download
		// is running.
		boolean r = recuperationEnCours;
		tileAddress=null;
		
		logger.debug("retrieve emprise "+empriseDB.op_id);
		
		if (!recuperationEnCours) {
			// Taken from the stored tile count and used only as the denominator of the progress
			// display.
			nbDemande = empriseDB.nb_tuiles_emprise;
			this.empriseDB=empriseDB;
			iterator=new EmpriseIterator(empriseDB);
			recuperationEnCours = true;
			recuperationInterrompue = false;
			chargeFirst();
		} else {
			logger.debug("recuperation déjà en cours");
		}
		return r;
	}

	/**
	 * lance la charge de la première tuile
	 */
	private void chargeFirst() {
		// If no layer has a selected zoom, the iterator returns null and the run ends at once
		// without any request or progress update.
		tileAddress = iterator.firstTuile();
		boolean fini=tileAddress == null;
		if (!fini) {
			ddeb = System.currentTimeMillis();
			// Counts the tiles requested after the first one, so it starts at 0 and goes up by one
			// per downloadNextTile.
			nbRecup=0;
			logger.debug("tuile:"+tileAddress.toString());
			Cont_ign.getInstance().setProgressCache(nbRecup, nbDemande,0);
			TileRequest.getInstance().demandePrecharge(tileAddress);
		}
		if (fini) {
			recuperationEnCours = false;
			logger.debug("recup terminee");
		}
	}

	/**
	 * test si on peut charger la tuile suivante
	 * et la demande
	 * @return c'est possible
	 */
	boolean downloadNextTile() {
		// Returns false and leaves the iterator alone while the walk is idle or paused.
		boolean ok=false;

		if (recuperationEnCours && !recuperationInterrompue) {
			tileAddress = iterator.nextTuile();
			ok=tileAddress!=null;
			if (ok) {
				// Milliseconds since the first tile, for example 12000 after 12 s.
				long deltat = System.currentTimeMillis() - ddeb;
				nbRecup++;
				logger.debug("tuile: "+tileAddress+", deltat "+ deltat);
				Cont_ign.getInstance().setProgressCache(nbRecup, nbDemande, deltat);
				TileRequest.getInstance().demandePrecharge(tileAddress);
			}
			// End of the walk: clears the active flag, updates the stored tile count, shows the
			// cache dock on the UI thread, repaints and notifies the detail screen.
			if(!ok){
				recuperationEnCours = false;
				empriseDB.majNbTuiles();
				logger.debug("recup terminee");
				TelvarelActivity.telvarelActivity.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						TelvarelActivity.telvarelActivity.showDockCache();
						}
				});
				Cont_ign.getInstance().repaint(false,"chargeNext");
				EmpriseDetailActivity.majFinRetreive();
			}
		}
		return ok;
	}

	/**
	 * met à jour la table TuileEmprise 
	 * 
	 * @param tuile L'enregistrement de tuile qui vient d'être chargée ou d'être obtenue en cache
	 * @param beforeInsert non utilisé
	 */
	void majTuileEmprise(CD_Tuile tuile, boolean beforeInsert) {
		// The tile is linked to the current area through a new CD_TuileEmprise, and nothing is
		// done before any area has been started.
		if(empriseDB!=null) {
			new CD_TuileEmprise(tuile, empriseDB);
		} 
	}

	
	/**
	 * interrompt la récupération
	 * 
	 * @param finirRecup
	 *            si  on doit finir la récupération
	 * @return vrai si une récupération était en cours
	 */
	boolean interrompre(boolean finirRecup) {
		// With finirRecup false the run is only paused and reprendre can resume it. With true the
		// run also ends, so reprendre then returns false. The stored tile count is updated in both
		// cases.
		if(recuperationEnCours){
			recuperationInterrompue = true;
			if(finirRecup)
				recuperationEnCours = false;
			empriseDB.majNbTuiles();
			Cont_ign.getInstance().repaint(false,"interrompre");
			return true;
		} else {
			return false;
		}
	}

	boolean reprendre() {
		// Clears the pause, then requests the next tile itself so the walk restarts where it
		// stopped.
		if (recuperationEnCours && recuperationInterrompue) {
			recuperationInterrompue = false;
			downloadNextTile();
			return true;
		} else {
			return false;
		}
	}

	// ============= gestion de la connexion=================
	public void onNetworkConnected() {
		reprendre();
	}

	public void onNetworkDisConnected() {
		interrompre(false);
		}

	boolean startDownloading(CD_op_charge mon_op) {
		return true;
	}

}
