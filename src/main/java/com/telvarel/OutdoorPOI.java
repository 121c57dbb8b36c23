/*
 * Handles the HTTP response listing leisure points of interest and syncs the map markers with it.
 * retour_transfert passes the stream to parseJson, which reads the success flag and the "objets"
 * array; traiterListePOIs turns each "poi" entry into a RepereEspaceLoisir held in nouveauxReperes
 * by id. majListeReperes then compares these with the markers already in the
 * "REPERES_ESPACE_LOISIR" group, adding new ones, asking for details of changed ones and removing
 * ones absent from the list, before the list screen is refreshed.
 */
package com.telvarel;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

////////////////////////////////////////////////////////////////////////////////*
@SuppressWarnings("unused")
class OutdoorPOI  implements delegation_transfert
{
	private static final Logger logger = Logger.getLogger("OutdoorPOI");

	// ============================================
	int nbDetailsRecus ;
	/**
	 * Keyed by id_ign, so a repeated id in the list keeps only the last entry parsed.
	 */
	HashMap<Integer, RepereEspaceLoisir> nouveauxReperes = new HashMap<Integer, RepereEspaceLoisir>();
	/**
	 * Counts the detail requests made by the last majListeReperes run.
	 */
	int nbDetailsDemandes  = 0;
	/**
	 * Counts every array entry, including non-poi ones and nulls.
	 */
	int nbReperes  = 0;
	
	// ============================================
	void affichePoI()
	{
	}
	
	// ============================================
	@Override
	public boolean retour_transfert ( InputStream tableauData, Transfert_http.HttpStatusResponse resrep ) 
	{
		logger.debug("retour_transfert liste poi : taille " + resrep.tailleReponse + ", code reponse " + resrep.codeReponse);
		// A null stream is skipped, and the method returns true in every case.
		if (tableauData != null)
			parseJson ( tableauData );
		
		return true;
	} 


	// ============================================
	public boolean parseJson(InputStream tableauData )
	{
		logger.debug("récupération liste des repères");
	    
		String resulString = EspaceLoisir.streamToJson(tableauData);

		  try 
		  {
            JSONObject jsonObj = new JSONObject(resulString);
            boolean success = jsonObj.optBoolean("success");
            
        	logger.debug("success " + success);
            
            // A missing or false success flag reads as false, so nothing is changed.
            if (success)
            {
        	    // cela peut être vide aussi si la catégorie n'a pas d'objets
        	    JSONArray jsonarray = null;
        	    try { jsonarray = jsonObj.getJSONArray("objets"); }
        	    catch (JSONException e) { logger.debug("JSON Parse pas d'objets dans la liste" + e); }

    		    if (jsonarray != null)		    		    
    		    	traiterListePOIs (jsonarray) ;
            }
             
		  }
		  catch (JSONException e) 
		  {
			logger.debug("JSON Parse Error " + e);
			e.printStackTrace();
		  }
		  return true;
	}
	
	// ============================================
	private void traiterListePOIs (JSONArray jsonarray) throws JSONException
	{

	    JSONArray objets = jsonarray ;
	    nbReperes = objets.length();

	    // parcours de tous les objets
    	for (int i = 0; i < objets.length(); i++) 
    	{
    		JSONObject c = objets.optJSONObject(i);
    		if (c !=null )
    		{
    			String type = c.optString("type");
    			
    			if ("poi".equals(type))
    			{
    				logger.debug("traitement poi " + c.optString("id"));
    				// parseUnPoi throws when "type" or "localisation" is missing; that ends the
    				// loop, skips the reconciliation and the refresh, and is caught in parseJson.
    				RepereEspaceLoisir repere = parseUnPoi ( c );
    				// en attente de les recevoir ils sont dans un tableau separé 
    				nouveauxReperes.put(repere.id_ign,repere);
    			}
    		}
    	}
    	
    	majListeReperes();
    	
    	logger.debug("nombre de reperes : " + nbReperes +", nombre de détail demandés : " + nbDetailsDemandes);
    	
    	logger.debug("réactualisation");
    	PoiCategoryListActivity.reactualise();
	}
	
	// ============================================
	private void majListeReperes()
	{
		Mag_reperes_traces magRepTrace =  ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		
		
		HashMap<Integer, RepereEspaceLoisir> map = new HashMap<Integer, RepereEspaceLoisir>();

		// Builds an id-to-marker index of the markers already in the group, skipping objects of
		// other types.
		for (Repere_pos repere : magRepTrace.tables_groupes.get("REPERES_ESPACE_LOISIR"))
		{
		    if (repere instanceof RepereEspaceLoisir)
			{
				RepereEspaceLoisir repereLoisir = (RepereEspaceLoisir) repere;
				map.put(repereLoisir.id_ign , repereLoisir);
			}
		}		
		
		logger.debug("mapReperes ----------");
		EspaceLoisir.getInstance().afficheMap(map);
		logger.debug("nouveauxReperes -------");
		EspaceLoisir.getInstance().afficheMap(nouveauxReperes);
		logger.debug("------------------- ");
		
	   	//boucle sur les nouveaux reperes
		nbDetailsDemandes = 0;
		for ( Map.Entry<Integer, RepereEspaceLoisir> entry : nouveauxReperes.entrySet() )
		{
			Integer id = entry.getKey();
			RepereEspaceLoisir nouveauRepere = entry.getValue();
			
			logger.debug("MAJ REPERE "+id+" ----------------------------- " + ((nouveauRepere.poiData != null ) ? "cdok" : "cdpasok") );

			
			if (map.containsKey(id))
			{
				logger.debug("REPERE CONNU  ----------------------------- " + ((map.get(id).poiData != null ) ? "mcdok" : "mcdpasok") );
				
				RepereEspaceLoisir oldRepere = map.get(id);
				// si date change -> detail
				if (nouveauRepere.date != oldRepere.date || oldRepere.infos_detail == null || oldRepere.infos_detail.length() == 0)
				{
					// refaire un detail
					logger.debug("repere modifie (ou pas de detail) date rep:"+nouveauRepere.date+" date map:"+oldRepere.date);
				   	nbDetailsDemandes++;
					EspaceLoisir.getInstance().getDetailPoi(oldRepere);
				}
			}
			else
			{
				logger.debug("REPERE INCONNU");
			   	// nouveau , le stocker
				nouveauRepere.stocke(false);
				magRepTrace.ajout_repere(nouveauRepere);
				// refaire un detail
			   	nbDetailsDemandes++;
			   	EspaceLoisir.getInstance().getDetailPoi(nouveauRepere );
			}
		}

		// si une existe pas dans les toutes nouvelles -> supprimer
		for ( Map.Entry<Integer, RepereEspaceLoisir> entry : map.entrySet() )
		{
			Integer id = entry.getKey();
			RepereEspaceLoisir reception = entry.getValue();
			
			// Existing markers whose id is not in nouveauxReperes are removed from the group.
			if (!nouveauxReperes.containsKey(id))
			{
				logger.debug("suppression de repère " + id);
				magRepTrace.supprime_repere(reception);
			}
		}
	}



	// ============================================
	RepereEspaceLoisir parseUnPoi(JSONObject poi) throws JSONException
	{
		String objectClass = poi.getString("type"); // and type = poi
		int id_ign = poi.optInt("id");
		long date_dernier_edit = EspaceLoisir.parseDate(poi,"derniere_modification");
		String dessin = "REPERES_ESPACE_LOISIR";
		String description = poi.optString("titre", "");
		String photo = poi.optString("url_image", "");
		
		JSONObject localisation = poi.getJSONObject("localisation");

		String nom_commune = localisation.optString("libelle_commune", "");
		String insee = localisation.optString("insee_commune", "");
		String departement = localisation.optString("departement", "");
		String region = localisation.optString("region", "");

		// Missing coordinates default to 0 instead of raising an error.
		double longitude = localisation.optDouble("longitude", 0);
		double latitude = localisation.optDouble("latitude", 0);
		double altitude = localisation.optDouble("altitude", 0);

		Coord3 pos = new Coord3(longitude, latitude, altitude);
		
		RepereEspaceLoisir nouveauRepere = new RepereEspaceLoisir(dessin , id_ign , description, date_dernier_edit, pos );
		return (nouveauRepere) ;
	}
	
}
