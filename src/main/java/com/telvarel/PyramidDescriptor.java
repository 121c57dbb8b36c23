package com.telvarel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map.Entry;

public class PyramidDescriptor {

	String titre;
	String nom;			// nom du repertoire
	String classe;
	/**
	 * 0 both when the field is absent and when it is present but null.
	 */
	int version;		// Non nul si la pyramide contient le champ version.
						// Ce champ peut etre nul (par exemple dans la plist, version est nul et non absent).

	String copyright;		

	int zoom_mini;
	int zoom_maxi;
	boolean ok_cache;

	LinkedHashMap<Integer, LayerDescriptor> listeCouches;
	
	LinkedHashMap<String, DescripteurTerritoire> listeTerritoires;
	
	ArrayList<Integer> couchesSelecteur;

	public Collection<LayerDescriptor> getLayers() {
		return listeCouches.values();
	}

	public String getTitre() {
		return titre;
	}

	PyramidDescriptor() {
		titre = "";
		nom = "";
		classe = "";
		version = 0;
		copyright = "";

		zoom_mini = IGN_const.ZOOM_MINI;
		zoom_maxi = IGN_const.ZOOM_MAXI;

		ok_cache = false;
		listeCouches = new LinkedHashMap<Integer, LayerDescriptor>();
		listeTerritoires = new LinkedHashMap<String, DescripteurTerritoire>();
	}

	// si le copyright se termine par un espace, pas de cache et l'espace final est retiré
	void setCopyright(String cpr) {
		copyright = cpr;
		ok_cache = !copyright.endsWith(" ");
		if (!ok_cache) {
			copyright = copyright.substring(0, copyright.length()-1);
		}
	}
	
	void affiche(Logger logger) {
		logger.debug("-- Pyramide : "
				+ String.format(
						"titre:|%s| (nom |%s|, version |%s| ), classe:%s, copyright:%s, ok_cache:%b, zoom(%02d,%02d)\n",
						titre, nom, version, classe, copyright, ok_cache, zoom_mini, zoom_maxi));
		logger.debug("+++++++++++++++ couches");
		for (Entry<Integer, LayerDescriptor> entree : listeCouches.entrySet()) {
			logger.debug("couche : " + entree.getKey());
			entree.getValue().affiche(logger);
		}
		logger.debug("--------------- couches");
		logger.debug("+++++++++++++++ territoires");
		for (Entry<String, DescripteurTerritoire> entree : listeTerritoires.entrySet()) {
			logger.debug("territoire : " + entree.getKey());
			entree.getValue().affiche(logger);
		}
		logger.debug("--------------- territoires");
	}
}
