package com.telvarel;

import android.widget.Toast;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Interprétation de la réponse à la récupération de la liste des parcours
 * ajoute au magasin les parcours de la liste.
 * et lance la récupération des détails pour ceux qui ont une date de modif différente
 */
class OutdoorParcours implements delegation_transfert {

	private static final Logger logger = Logger.getLogger("OutdoorParcours");
	
	HashMap<Integer,ParcoursEspaceLoisir> nouveauxParcours = new HashMap<Integer, ParcoursEspaceLoisir>();
	int nbDetailsDemandes=0;
	int nbDetailsRecus, nbParcours=0;

	/**
	 * A la fin du téléchargement de la liste des parcours
	 */	
	@Override
	public boolean retour_transfert(InputStream dataAsStream, Transfert_http.HttpStatusResponse status) {
		
		// Clears the search-in-progress flag and the progress indicator before parsing, so they
		// are reset even when the body is null or unreadable.
		EspaceLoisir.getInstance().rechercheParcoursEncours = false;
		Cont_liste_traces.updateProgress(false);
		
		logger.debug("retour_transfert liste parcours : taille " +status.tailleReponse+", code reponse "+ status.codeReponse);

		if (dataAsStream != null){
			parseJson(dataAsStream);
		}
		
		 return true;		
	}
	

	/**
	 * traiter le retour de l'appel OU A.J. au magasin
	 */
	public boolean parseJson(InputStream dataAsStream) {
			
		logger.debug("récupération liste des parcours");
		String strJson = EspaceLoisir.streamToJson(dataAsStream);

		JSONObject jsonObj;
		boolean success = false;

		try { 
			jsonObj = new JSONObject(strJson);	
			success =  jsonObj.optBoolean("success");	
			logger.debug("success "+ success);

			if (success) {

				JSONArray objets= null;
				try{
					objets = jsonObj.getJSONArray("objets");
				} catch (JSONException e) {
					logger.debug("JSON Parse pas d'objets dans la liste" + e);
				}
				if (objets != null) {
					logger.debug(""+objets.length());
					traiterListeParcours(objets);			
				}				


			} else {
				String message = jsonObj.optString("message");
				logger.debug("message "+ message);
			}
			

		} catch (JSONException e) {
			logger.debug("JSON Parse Error " +e);
			e.printStackTrace();
			success = false;
		}

		if ( ! success) {
			logger.debug("success "+ success);
		}
		// Always returns true, whether the JSON parsed, had success=false, or threw. Failures only
		// show up in the log.
		return true;
	}


	/**
	 * Fills nouveauxParcours from the list, reconciles the store, then shows the count. Elements
	 * whose type is not "parcours" are skipped. When two elements share an id_ign, the last one
	 * wins.
	 */
	private void traiterListeParcours(JSONArray objets) throws JSONException {

		for (int i=0; i < objets.length(); i++) {

			JSONObject unElement = objets.optJSONObject(i);
			if (unElement != null){
				String type_element =  unElement.optString("type");
				if ("parcours".equals(type_element)) {
					logger.debug("traitement parcours " +unElement.optString("id"));
					ParcoursEspaceLoisir pel = parseUnParcours(unElement);
					if (pel != null) nouveauxParcours.put(pel.id_ign, pel);
				}
			}
			
		}
		// This is counted after deduplication and after expired paid routes are dropped, so it can
		// be lower than objets.length().
		nbParcours = nouveauxParcours.size();

		//MAJ table des traces
		majListeParcours() ;

		//affiche le nombre de parcours
		TelvarelActivity.telvarelActivity.runOnUiThread(new Runnable() {
			public void run() {
				String msg = nbParcours + " parcours";
				Toast.makeText(TelvarelActivity.telvarelActivity, msg, Toast.LENGTH_SHORT).show();
			}

		});

		logger.debug("nombre de parcours : "+ nbParcours + ", nombre de détail demandés : "+ nbDetailsDemandes);

		//réactualise affichage ; evite d'attendre retour_transfert de getDetailsParcours avant 
		//de mettre à jour la liste des traces 
		logger.debug("réactualisation affichage liste des parcours");
		// Refreshes the list right away, without waiting for the detail requests started by
		// majListeParcours to return.
		Cont_liste_traces.reactualise();

	}




	
	/**
	 * Mettre à jour le magasin de parcours en fonction de la liste récupérée sur la page "outdoor"
	 * Si un parcours est présent dans le magasin mais pas dans la liste alors il faut le supprimer
	 * Si un parcours est dans la liste mais pas dans le magasin l'ajouter , et lancer une requête getDetail
	 * Si il est dans les deux listes comparer les dates de modif
	 * si différentes update et requête getDetail
	 * si même date ne rien faire
	 */
	protected void majListeParcours() {
	    
	    // Reconciles against two groups: TRACES_ESPACE_LOISIR, where known routes are compared and
	    // obsolete ones deleted, and TRACES_EL_RECHERCHE, where an entry with the same id is only
	    // destroyed.
	    int nouveauP = nouveauxParcours.size();
	    Mag_reperes_traces mag = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
	    
	    //Liste de référence; les infos sur les reperes ne sont pas complètes ne pas trop prendre en compte la cles de la map
	    HashMap<Integer, ParcoursEspaceLoisir> magasinParcours = new HashMap<Integer, ParcoursEspaceLoisir>();
	    // Both maps are keyed by id_ign. If two stored routes share an id, only the last one read
	    // is kept here.
	    for (Cont_trace resu : mag.tables_groupes_traces.get("TRACES_ESPACE_LOISIR")){
            if (resu instanceof ParcoursEspaceLoisir) {
                   ParcoursEspaceLoisir p = (ParcoursEspaceLoisir) resu;
                   magasinParcours.put(p.id_ign, p);
            }
     }
	    
	    HashMap<Integer, ParcoursEspaceLoisir> magasinRecherche = new HashMap<Integer, ParcoursEspaceLoisir>();
        for (Cont_trace resu : mag.tables_groupes_traces.get("TRACES_EL_RECHERCHE")){
            if (resu instanceof ParcoursEspaceLoisir) {
                   ParcoursEspaceLoisir p = (ParcoursEspaceLoisir) resu;
                   magasinRecherche.put(p.id_ign, p);
            }
     }
        
        logger.debug("liste des parcours EspaceLoisir en magasin");
		logger.debug("magasinParcours----------");
		EspaceLoisir.afficheMapParcours(magasinParcours);
		logger.debug("nouveauxParcours -------");
		EspaceLoisir.afficheMapParcours(nouveauxParcours);
		logger.debug("------------------- ");
		
		// parcours tous les parcours de la liste récupérée de l'espace loisirs
		// pour entrer les nouveaux parcours dans la liste ou mettre à jour
		for (Map.Entry<Integer, ParcoursEspaceLoisir> paire : nouveauxParcours.entrySet()) {
		    int key = paire.getKey();
		    ParcoursEspaceLoisir par = paire.getValue();
		    
		    String txtcd =  par.traceData!=null ?"cdok" : "cdpasok"; 
		    logger.debug("MAJ PARCOURS "+key +" -------------- "+txtcd);

		    if (magasinParcours.containsKey(key)) {              // deja reçus
			    txtcd = magasinParcours.get(key).traceData!=null? "mcdok":"mcdpasok";
			    logger.debug("PARCOURS CONNU  -------------- "+txtcd);
		        par.connu = true;
                ParcoursEspaceLoisir pelm = magasinParcours.get(key);   // deja en magasin
                // date modification différente de la date en magasin ou vignette absente
                if ( par.dateModif != pelm.dateModif || par.urlVignette==null || par.urlVignette.length()==0) { 
                    logger.debug("parcours modifie (ou pas de detail) date parcours:"+par.dateModif+ " date map:"+pelm.dateModif);

                    logger.debug("SUPPRESSION ET RECONSTRUCTION DU PARCOURS "+pelm.id_ign);
                    // Destroys the stored copy first, so that par.stocke does not leave two
                    // entries for the same id.
                    EspaceLoisir.detruireParcours(pelm);                 // détruire les infos de cartographe
                           
                    //créé et stocke sans sauvegarder pour attendre le détail
                    par.connu=false;
                    // Stores without saving. Saving is left to the arrival of the details
                    // requested on the next line.
                    par.stocke(false); 
                    
                    //récupère les détails
                    nbDetailsDemandes++;
                    EspaceLoisir.getInstance().getDetailParcours(par);
                } else if (pelm.getInfosDetail()==null || pelm.getInfosDetail().length()==0) {          // détails absents : à récupérer
                    logger.debug("parcours connu : récupération mettre à jour les infos_detail");
                    pelm.connu = true;                              // pour l'affichage de progressbar
                    nbDetailsDemandes++;
                    EspaceLoisir.getInstance().getDetailParcours(pelm);
                }
            } else {// par inconnu
                logger.debug("PARCOURS INCONNU");
                // au cas ou il serait déjà stocké en recherche
                if (magasinRecherche.containsKey(key)){
                    // A route first found through a search is replaced by the one from the list.
                    EspaceLoisir.detruireParcours(magasinRecherche.get(key));
                }
                par.connu = false; 			// pas encore de données dans le modèle
                par.stocke(false);			// créer place le reperè mais ne le sauvegarde pas!
                nbDetailsDemandes++;
                EspaceLoisir.getInstance().getDetailParcours(par);
            }
		}
		
		//Détruit les résultats obsolètes
		// Si un resultat est dans la table des trace  mais pas sur le site .............
		for (Map.Entry<Integer, ParcoursEspaceLoisir> paire : magasinParcours.entrySet()) {
			int key = paire.getKey();
			ParcoursEspaceLoisir par = paire.getValue();
			if ( ! nouveauxParcours.containsKey(key)) { //pas sur le site 
				logger.debug("SUPPRESSION du groupe repere "+key);
				EspaceLoisir.detruireParcours(par);		// detruire le parcours et les reperes
               }
		}

	}





	/**
	 * analyser les données d'un Element de la liste et instancier un ParcoursEspaceLoisir
	 * @return null si l'abonnement au parcours payant est expiré
	 * @throws JSONException
	 */
	ParcoursEspaceLoisir parseUnParcours(JSONObject unElement) throws JSONException 
	{
		String type_element =  unElement.optString("type");
		int id = unElement.optInt("id");

		// dateModif is a millisecond timestamp, because it is formatted as a Date further down.
		long dateModif = EspaceLoisir.parseDate(unElement, "derniere_modification");
		boolean payant = unElement.optBoolean("payant");
		long dateExpiration = 0;
		boolean expire= false;
		if (payant) {
			dateExpiration = EspaceLoisir.parseDate(unElement, "expiration_abonnement");
			// Only paid routes can expire. If the expiration date cannot be parsed, the result
			// depends on what parseDate returns.
			expire = dateExpiration < System.currentTimeMillis() ;
		}
		String titre  = unElement.optString("titre","");
		String urlImage  = unElement.optString("url_image","");

		//récupérer les DDR: si présent ne pas toujours afficher le nombre de gpx 
		//ni le nombre de points de repères
		boolean ddr=false;
		JSONArray ddrs  = unElement.optJSONArray("ddr");
		if (ddrs != null  && ddrs.length()!=0) {
			ddr=true;
		}
		
		// fabriquer le sous-titre avec la date de parution de la version retenue
		StringBuilder sousTitre = new StringBuilder();        
		// Subtitle example: "12 mai 2023 rando Donnée de Référence" when a category and non-empty
		// ddr are present.
		DateFormat format = DateFormat.getDateInstance();
		String sdate = format.format(dateModif);
		sousTitre.append(sdate);

		String categorie = unElement.optString("category", "");
		if( categorie.length()!=0) sousTitre.append(" ").append(categorie);

		//si présence de ddr
		if (ddr) sousTitre.append(" Donnée de Référence");
		ParcoursEspaceLoisir	mp = null;
		// Expired routes return null and are skipped by the caller, so they are also deleted from
		// the store as absent.
		if (! expire) {
			mp = new ParcoursEspaceLoisir(id, payant, dateModif, dateExpiration, titre, ddr, urlImage);
		}
		if (mp == null) return null;

		mp.sousTitre = sousTitre.toString();
		
		// Empty details mark the route as needing a getDetail call during the next reconciliation.
		mp.infosDetail = "";

		return mp;
	}

}
