/*
 * Turns a typed search criterion into a route-search query string and manages the routes such a
 * search returns. formateRequete classifies the criterion as place, commune, department or map
 * area; the map area is built from the displayed base layer's central tile. Parsed JSON routes
 * become ParcoursRecherche objects with detail and subtitle text. majListeParcours files results
 * whose id is absent from TRACES_ESPACE_LOISIR under TRACES_EL_RECHERCHE, and flushAllParcours
 * destroys the routes held there. Typing "approbation" instead flips the IGN_APPROVAL setting.
 */
package com.telvarel;

import com.telvarel.settings.BooleanSetting;
import com.telvarel.settings.data.SettingsRepository;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class IGNrandoParcours extends OutdoorParcours {
	private static final Logger logger = Logger.getLogger("IGNrandoParcours");
	
	/**
	 * Flips the stored setting and returns the new value.
	 */
	static boolean toggleApprobation() {
		boolean approbation = !SettingsRepository.get(BooleanSetting.IGN_APPROVAL);
		SettingsRepository.set(BooleanSetting.IGN_APPROVAL, approbation);
		logger.debug("toggleApprobation "+approbation);
		return approbation;
	}	
	
	/**
	 * Type codes are 3 lieu, 2 commune, 1 departement and 0 map area; any other code returns null.
	 * The criterion is inserted as given, without trimming.
	 */
	static String formateRequete(int typeCritere, String critere_recherche ) {
		String requeteLocation = null;
		switch (typeCritere) {
		case 3:
			requeteLocation = String.format("lieu=%s", critere_recherche);
			break;
		case 2:
			requeteLocation = String.format("commune=%s",critere_recherche);
			break;
		case 1:
			requeteLocation = String.format( "departement=%s", critere_recherche);
			break;
		case 0:
            TileLayerIGN couche_affichee = Cont_ign.getInstance().getCoucheBase();
            TileIGN tuile_centrale = couche_affichee.tuile_centre;
            // limitation a 25 km
            double delta_xy = Math.min(tuile_centrale.l_tuile*(couche_affichee.t_grille -1)/2.0, 25000);
            // delta_xy is half of (t_grille-1) tile lengths, capped at 25000; l_tuile 1000 and
            // t_grille 5 give 2000, so the box is the central tile widened by 2000 on every side.
            double min_x_ign = tuile_centrale.bbox.getGx() - delta_xy;
            double min_y_ign = tuile_centrale.bbox.getGy() - delta_xy;
            double max_x_ign = tuile_centrale.bbox.getDx() + delta_xy;
            double max_y_ign = tuile_centrale.bbox.getDy() + delta_xy;
            // The corners go back to WGS84: south-west from the minimum x,y, north-east from the
            // maximum.
            LocationCoordinate2D sw = Geo_coords.mercator_vers_wgs84(new XY_proj(min_x_ign, min_y_ign));
            LocationCoordinate2D ne = Geo_coords.mercator_vers_wgs84(new XY_proj(max_x_ign,max_y_ign));
            // Locale.US keeps '.' as the decimal mark whatever the device locale; %f writes six
            // decimals.
            requeteLocation = String.format(Locale.US, "boundingBox=%f,%f;%f,%f",
            		sw.getLatitude(),	
            		sw.getLongitude(),
            		ne.getLatitude(),
            		ne.getLongitude());
			break;
		}
		return requeteLocation;
	}
	
	
	
	/**
	 * Formate une requete de recherche : par commune, par lieu, par departement ou sur la zone de la carte
	 * @param critere_recherche_mlv le critere saisi
	 * @return la requete, ou null si le critere est "approbation"
	 */
	static String formateRequete(String critere_recherche_mlv) {
		boolean critere_recherche_INSEE = false;	

		// critere_recherche_mlv must not be null, since trim is called on it.
		String critere_recherche = critere_recherche_mlv.trim();
	
		// detection du critère
		try {
			// Anything Integer.parseInt accepts counts as a code, signed values included; a digit
			// string too long for an int fails here and, unless it is Corsican, is treated as a
			// commune.
			Integer.parseInt(critere_recherche);
			critere_recherche_INSEE = true;
		} catch (NumberFormatException nfe) {
			// A Corsican code such as "2A004" is a place code too.
			critere_recherche_INSEE = critere_recherche.matches("2[AB][0-9]{3}");
		}
		
		String requeteLocation = null;
		
		// Examples: "Lyon" gives commune=Lyon, "38185" and "2A004" give lieu=..., "38" gives
		// departement=38; blank input searches the map area.
		if (critere_recherche.length() != 0) {
			// Exact, case-sensitive match; the setting is flipped and null is returned.
			if ("approbation".equals(critere_recherche)) {
				toggleApprobation();
			}	else {
				// formatage de requête suivant type critere
				if (!critere_recherche_INSEE) {
					requeteLocation = String.format("commune=%s", critere_recherche);
				} else {
					// Only the length separates a place code (5 characters) from a department code
					// (any other length).
					if (critere_recherche.length() == 5)
						requeteLocation = String.format("lieu=%s", critere_recherche);
					else {  
						// recherche par departement
						requeteLocation = String.format( "departement=%s", critere_recherche);
					}
				}
			}
			
		} else {
			// recherche sur la zone de la carte
				Cont_ign.getInstance().coords_centre_ecran();
				
				// Same 25 km-capped box around the central tile as type code 0.
				TileLayerIGN couche_affichee = Cont_ign.getInstance().getCoucheBase();
	            TileIGN tuile_centrale = couche_affichee.tuile_centre;
	            // limitation a 25 km
	            double delta_xy = Math.min(tuile_centrale.l_tuile*(couche_affichee.t_grille -1)/2.0, 25000);
	            double min_x_ign = tuile_centrale.bbox.getGx() - delta_xy;
	            double min_y_ign = tuile_centrale.bbox.getGy() - delta_xy;
	            double max_x_ign = tuile_centrale.bbox.getDx() + delta_xy;
	            double max_y_ign = tuile_centrale.bbox.getDy() + delta_xy;
	            LocationCoordinate2D sw = Geo_coords.mercator_vers_wgs84(new XY_proj(min_x_ign, min_y_ign));
	            LocationCoordinate2D ne = Geo_coords.mercator_vers_wgs84(new XY_proj(max_x_ign,max_y_ign));
	            
	            requeteLocation = String.format(Locale.US, "boundingBox=%f,%f;%f,%f",
	            		sw.getLatitude(),	
	            		sw.getLongitude(),
	            		ne.getLatitude(),
	            		ne.getLongitude());

					
		}
		return requeteLocation;
	}
	
	/**
	 * supprime tous les résultats des recherches précédentes
	 */
	static void flushAllParcours () {
		logger.debug("flushAllParcoursRecherche");
		Mag_reperes_traces rt = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		// memorise la liste des parcours
		HashMap<Integer, ParcoursEspaceLoisir> ml = new HashMap<Integer, ParcoursEspaceLoisir>();
		// Routes are first gathered by id_ign into a map, so detruireParcours runs over the map
		// rather than while iterating the group; two routes sharing an id leave only the later one
		// in the map.
		GroupeTraces gt = rt.tables_groupes_traces.get("TRACES_EL_RECHERCHE");
        for (Cont_trace cont_trace : gt) {
            logger.debug("mem trace " + cont_trace.getTitre() + "PEL : " + (cont_trace instanceof ParcoursEspaceLoisir));
            if (cont_trace instanceof ParcoursEspaceLoisir) {
                ParcoursEspaceLoisir p = (ParcoursEspaceLoisir) cont_trace;
                ml.put(p.id_ign, p);
            }
        }
		// et on les supprime
		for (Map.Entry<Integer, ParcoursEspaceLoisir> entry : ml.entrySet()) {
			int id = entry.getKey();
			// Each gathered route is destroyed through EspaceLoisir; the list view is refreshed
			// once, after the loop.
			EspaceLoisir.detruireParcours(entry.getValue());
		}		
		Cont_liste_traces.reactualise();
	}

	/**
	 * Ajoute au groupe de recherche les nouveaux parcours qui ne sont pas deja connus
	 */
	@Override
	protected void majListeParcours() {
		logger.debug("majListeParcours IGNrando");
		int i= nouveauxParcours.size();
		Mag_reperes_traces rt = ModeleCartes.getInstance().getCoucheTrace().mag_reperes_traces;
		// memorise la liste des parcours
		HashMap<Integer, ParcoursEspaceLoisir> mapParcours = new HashMap<Integer, ParcoursEspaceLoisir>();
		// Ids already in TRACES_ESPACE_LOISIR are collected so those results are not added a
		// second time.
		GroupeTraces gt = rt.tables_groupes_traces.get("TRACES_ESPACE_LOISIR");
        for (Cont_trace cont_trace : gt) {
            if (cont_trace instanceof ParcoursEspaceLoisir) {
                ParcoursEspaceLoisir p = (ParcoursEspaceLoisir) cont_trace;
                mapParcours.put(p.id_ign, p);
            }
        }
		// on verifie qu'il n'est pas present dans l'autre groupe
		for (Map.Entry<Integer, ParcoursEspaceLoisir> n : nouveauxParcours.entrySet()) {
			int id = n.getKey();
			ParcoursEspaceLoisir p = n.getValue();
			logger.debug("MAJ PARCOURS " + id + " -------------- " + (p.traceData!=null?"cdok":"cdpasok"));
			if (!mapParcours.containsKey(id)) {
				// A new result is flagged connu false, filed under TRACES_EL_RECHERCHE, then added
				// to the trace store.
				p.connu = false;
				p.stockeWithCat(false, "TRACES_EL_RECHERCHE");
				rt.ajout_trace(p, true);
			}
		}
	}

	@Override
	ParcoursEspaceLoisir parseUnParcours(JSONObject parcoursJson) throws JSONException {
		// The base parse is reused; a null result from it makes this method return null too.
		ParcoursEspaceLoisir pel = super.parseUnParcours(parcoursJson);
		ParcoursRecherche parcours;
		if (pel != null) {
			// on convertit en ParcoursRecherche une fois qu'on a verifie que le parse basique
			// est bon
			parcours = new ParcoursRecherche(pel.id_ign, pel.payant, pel.dateModif,
					pel.dateExpire, pel.titre, pel.isDdR, pel.urlVignette);
		} else {
			parcours = null;
		}
		if (parcours != null) {			
		StringBuilder sb = new StringBuilder();		
			// Both lines are appended even when a field is missing, optString then giving an empty
			// string.
			sb.append(EspaceLoisir.formaterChaine("Longueur", parcoursJson.optString("longueur")));
			sb.append(EspaceLoisir.formaterChaine("Difficulté", parcoursJson.optString("difficulte")));
			
			JSONObject localisation = parcoursJson.optJSONObject("localisation");			
			// The location becomes the point added to the route here; a missing latitude,
			// longitude or altitude defaults to 45, 5 or 0.
			if (localisation != null) {		
				// position par defaut si absente
				point_trace p = new point_trace(localisation.optDouble("latitude", 45),
						localisation.optDouble("longitude", 5), localisation.optDouble("altitude", 0), 0);
				parcours.ajout_point(p, false);
				
				sb.append(EspaceLoisir.formaterMultiligne("Localisation", localisation));
			}			
		
			JSONObject auteur = parcoursJson.optJSONObject("auteur");
            // The idign key is removed before the author block is formatted; when auteur is
            // absent, null is passed on to formaterMultiligne.
            if (auteur != null)
                auteur.remove("idign");
			sb.append(EspaceLoisir.formaterMultiligne("Auteur", auteur));

			parcours.infosDetail = sb.toString();
			// The builder is cleared and reused for the subtitle.
			sb.setLength(0);
			
			// date et type	
			sb.append(DateFormat.getDateInstance().format(pel.dateModif));
			// Subtitle is the locale date of dateModif, then the category if non-empty, then the
			// reference-data label when isDdR.
			String category = parcoursJson.optString("category", "");
			if (category.length() != 0) {
				sb.append(" ").append(category);
			}	
			if (pel.isDdR)
				sb.append(" Donnée de Référence");
			parcours.sousTitre = sb.toString();
			logger.debug(parcours.sousTitre);
		}					
		
		return parcours;
	}
	
	

}
