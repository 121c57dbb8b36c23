package com.telvarel;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

public class PyramidConfig {

	private static final Logger logger = Logger.getLogger("PyramidConfig");

	public static LinkedHashMap<String, PyramidDescriptor> pyramides = new LinkedHashMap<String, PyramidDescriptor>();
	public static LinkedHashMap<Integer, LayerDescriptor> layerHashMap = new LinkedHashMap<Integer, LayerDescriptor>();
	public static LinkedHashMap<String, DescripteurTerritoire> territoires = new LinkedHashMap<String, DescripteurTerritoire>();
	public static DescripteurIgnTelvarel configIgn = new DescripteurIgnTelvarel();

	//
	// renvoie le nom de la pyramide d'une couche à partir du nom du répertoire dans lequel se trouve la couche.
	//
	static String getNomPyramide(String dossierPyramide) { // exemple de dossierPyramide : iGN/ZAJ5CRGI_Pyramide_GEOGRAPHICALGRIDSYSTEMS.MAPS.1
		// A single trailing space is removed before the split, and trim() below removes any other
		// surrounding whitespace.
		if (Character.isSpaceChar(dossierPyramide.charAt(dossierPyramide.length() - 1)))
			dossierPyramide = dossierPyramide.substring(0, dossierPyramide.length() - 1);
		// With no "_" in the name, indexOf gives -1, so debut is 0 and the whole string is kept as
		// the name.
		int debut = dossierPyramide.indexOf("_") + 1;
		String nom = dossierPyramide.substring(debut).trim(); // exemple : GEOGRAPHICALGRIDSYSTEMS.MAPS.1
		// la pyramide IGN France (01_iGNF, cf. Eloge et Emprise) est en fait la pyramide IGN GPP3 !!
		return "iGNF".equals(nom) ? "GPP3" : nom;
	}

	/**
	 * Looks up by PyramidDescriptor.nom, not by the map key, so this is a linear scan. Returns
	 * null when nothing matches.
	 */
	static PyramidDescriptor getDescripteurPyramideNom(String nom) {
		logger.debug("getDescripteurPyramideNom |" + nom + "|");
		PyramidDescriptor desc = null;
		for (Entry<String, PyramidDescriptor> entree : pyramides.entrySet()) {
			if (nom.equals(entree.getValue().nom)) {
				desc = entree.getValue();
				break;
			}
		}
		logger.debug("getDescripteurPyramideNom |" + desc + "|");
		return desc;
	}

	public static ArrayList<PyramidDescriptor> getListeDescrPyramide() {
		return new ArrayList<PyramidDescriptor>(pyramides.values());
	}

	static ArrayList<ArrayList<LayerDescriptor>> getListeDescrCoucheParPyramide() {
		ArrayList<ArrayList<LayerDescriptor>> result = new ArrayList<ArrayList<LayerDescriptor>>();
		for (Entry<String, PyramidDescriptor> entree : pyramides.entrySet()) {
			result.add(new ArrayList<LayerDescriptor>(entree.getValue().listeCouches.values()));
		}
		return result;
	}

	/**
	 * Fills the static maps from the bundled plist. A parse failure is swallowed, so the maps can
	 * stay empty or partly filled without any error being reported.
	 */
	static void initFromPlist() { // init des attributs statiques a partir de la plist
		InputStream xml = null;
		try {
			xml = PyramidConfig.class.getResourceAsStream("pyramides_territoires.plist");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			new XmlPyramideParser().parse(xml, pyramides, configIgn);
			logger.debug("############################################## confiIgn ---------------");
			configIgn.affiche(logger);
		} catch (Exception e) {
		}

		// Every zoom key in a territory must have a layer in listeCouches, or cch is null and the
		// next step throws.
		for (Entry<String, PyramidDescriptor> entreePyramide : pyramides.entrySet()) {
			PyramidDescriptor pyramide = entreePyramide.getValue();
			LinkedHashMap<Integer, LayerDescriptor> listeCouches = pyramide.listeCouches; // couches de la pyramide en
																							// cours
			LinkedHashMap<String, DescripteurTerritoire> listeTerritoires = pyramide.listeTerritoires; // territoires de
																										// la pyramide
																										// en cours

			// construction des descripteurs d'URL par niveau de zoom
			for (Entry<String, DescripteurTerritoire> entreeTerritoire : listeTerritoires.entrySet()) {
				DescripteurTerritoire territoire = entreeTerritoire.getValue();
				for (Entry<Integer, Zoom> entreeZoom : territoire.listeZooms.entrySet()) {
					LayerDescriptor cch = listeCouches.get(entreeZoom.getKey());
					Zoom z = entreeZoom.getValue();
					// couche WMTS : calcul des offsets
					if (cch.offsetWMTS != null)
						traiteOffsets(z, cch);
					else if (cch.cch_z_inf != 0 || cch.cch_z_sup != 0) {
						// couche chaînée à d'autres couches
						if (cch.descrURL == null)
							cch.descrURL = new HashMap<Integer, DescripteurURL>();
						for (int zoom = z.mini; zoom <= z.maxi; zoom++) {
							logger.debug("couche " + cch.indice + " " + "###### nouveau descripteur "
									+ "###################################### zoom : " + zoom + ", z_inf : " + cch.cch_z_inf
									+ ", z_sup : " + cch.cch_z_sup + "code : " + cch.code);
							cch.descrURL.put(zoom, new DescripteurURL(cch.code, 0, 0, cch.rowcol));
						}
					}
				}
			}

			// Merging has to run after the URL descriptors are built, because fusionCouche copies
			// descrURL from the merged layers.
			if (pyramide.couchesSelecteur != null) { // la pyramide contient des couches selecteur
				fusionCouches(listeCouches, listeTerritoires, pyramide.couchesSelecteur);
				setSelectionnables(listeCouches, pyramide.couchesSelecteur);
			}
		}
		// on remplit la liste des couches
		for (Entry<String, PyramidDescriptor> entreePyramide : pyramides.entrySet()) {
			layerHashMap.putAll(entreePyramide.getValue().listeCouches);
		}
		// on remplit le hashmap des territoires
		for (Entry<String, PyramidDescriptor> entreePyramide : pyramides.entrySet()) {
			territoires.putAll(entreePyramide.getValue().listeTerritoires);
		}
	}

	/**
	 * Guarded on an empty map. If the plist yields no pyramid, every call parses it again and
	 * appends to layerHashMap and territoires.
	 */
	static void initialize() {
		if (pyramides.size() == 0) {
			initFromPlist();
		}
	}

	/**
	 * Only clears the flag. A layer listed as a selector keeps whatever value it already had.
	 */
	private static void setSelectionnables(LinkedHashMap<Integer, LayerDescriptor> lc, ArrayList<Integer> couchesSelecteur) {
		logger.debug("MAPS", "setSelectionnables(). Couche selecteur : " + couchesSelecteur);
		for (Entry<Integer, LayerDescriptor> entree : lc.entrySet()) {
			int indice = entree.getKey();
			logger.debug("MAPS", "traite selection couche " + indice);
			LayerDescriptor chaineDescripteurs = entree.getValue();
			if (!couchesSelecteur.contains(indice)) {
				chaineDescripteurs.selectionnable = false;
			}
			logger.debug("MAPS", "selectionnable " + chaineDescripteurs.selectionnable);
		}
	}

	/**
	 * Moves descrFondu's URLs into descrBase and widens descrBase's zoom range in each territory
	 * that holds both layers. up=true takes the upper bound, false takes the lower bound.
	 * descrBase.descrURL must already be non-null.
	 */
	private static void fusionCouche(LayerDescriptor descrBase, LayerDescriptor descrFondu, LinkedHashMap<String, DescripteurTerritoire> lt,
			boolean up) {
		int i_fondu = descrFondu.indice;
		int i_base = descrBase.indice;
		logger.debug("%%%%%%% fusion " + up + " de " + i_fondu + " avec " + i_base);
		if (descrFondu.descrURL != null) {
			descrBase.descrURL.putAll(descrFondu.descrURL);
			for (Entry<String, DescripteurTerritoire> entreeTerritoire : lt.entrySet()) {
				DescripteurTerritoire territoire = entreeTerritoire.getValue();
				LinkedHashMap<Integer, Zoom> lz = territoire.listeZooms;
				Zoom z_base = lz.get(i_base);
				Zoom z_fondu = lz.get(i_fondu);
				if (z_base != null && z_fondu != null) {
					if (up)
						z_base.maxi = z_fondu.maxi;
					else
						z_base.mini = z_fondu.mini;
					// Removed only where both ranges exist, so a territory holding just the merged
					// layer keeps its own entry.
					lz.remove(i_fondu);
				}
			}
		}
	}

	/**
	 * For each selector layer, walks the cch_z_sup chain and then the cch_z_inf chain, folding
	 * each layer into the selector and dropping it from lc. A chain must end with 0 and must not
	 * loop, or the walk never ends or hits a null.
	 */
	private static void fusionCouches(LinkedHashMap<Integer, LayerDescriptor> lc, LinkedHashMap<String, DescripteurTerritoire> lt,
			ArrayList<Integer> couchesSelecteur) {
		// concatenation des couches bouton
		for (Integer i_selecteur : couchesSelecteur) {
			LayerDescriptor cch_s = lc.get(i_selecteur);
			int i_sup = cch_s.cch_z_sup;
			while (i_sup != 0) {
				fusionCouche(cch_s, lc.get(i_sup), lt, true);
				// Read before remove, because the link is lost once the entry is gone.
				int i_sup_suiv = lc.get(i_sup).cch_z_sup;
				lc.remove(i_sup);
				i_sup = i_sup_suiv;
			}
			int i_inf = cch_s.cch_z_inf;
			while (i_inf != 0) {
				fusionCouche(cch_s, lc.get(i_inf), lt, false);
				int i_inf_suiv = lc.get(i_inf).cch_z_inf;
				lc.remove(i_inf);
				i_inf = i_inf_suiv;
			}
		}
	}

	/**
	 * The first layer of a chain has cch_z_inf of 0 and cch_z_sup set. If several layers match,
	 * only the last one found is merged.
	 */
	private static void fusionCouches(LinkedHashMap<Integer, LayerDescriptor> lc, LinkedHashMap<String, DescripteurTerritoire> lt) {
		int nc_premier = 0;
		for (Entry<Integer, LayerDescriptor> entree : lc.entrySet()) {
			logger.debug("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% couche " + entree.getKey());
			LayerDescriptor descripteur = (LayerDescriptor) entree.getValue();
			if (descripteur.cch_z_inf == 0 && descripteur.cch_z_sup != 0) {
				nc_premier = entree.getKey();
			}
			if (descripteur.cch_z_inf != 0 && descripteur.cch_z_sup == 0) {
				// dernière couche de la chaîne : non utilisée
			}
		}
		if (nc_premier != 0) {
			logger.debug("%%%%%%%%% first " + nc_premier);
			LayerDescriptor descriptionCouche = lc.get(nc_premier); // description de la couche proposee au choix dans le
																	// menu
			int i_descr = lc.get(nc_premier).cch_z_sup; // indice de descripteur
			while (true) {
				LayerDescriptor descripteur = lc.get(i_descr);
				logger.debug("%%%%%%% fusion de " + i_descr + " avec " + nc_premier);
				if (descripteur.descrURL != null) {
					descriptionCouche.descrURL.putAll(descripteur.descrURL);
					// maintenant il faut mettre à jour les territoires
					for (Entry<String, DescripteurTerritoire> entreeTerritoire : lt.entrySet()) {
						DescripteurTerritoire territoire = entreeTerritoire.getValue();
						LinkedHashMap<Integer, Zoom> lz = territoire.listeZooms;
						Zoom z_prem = lz.get(nc_premier);
						Zoom z_suiv = lz.get(i_descr);
						if (z_prem != null && z_suiv != null) {
							z_prem.maxi = z_suiv.maxi;
							lz.remove(i_descr);
						}
					}
				}
				int i_descr_suiv = lc.get(i_descr).cch_z_sup;
				lc.remove(i_descr);
				if (i_descr_suiv == 0)
					break;
				i_descr = i_descr_suiv;
			}
		}
	}

	/**
	 * Adds this territory's zoom range to the layer's descrURL, creating the map when the layer has
	 * none yet.
	 */
	private static void traiteOffsets(Zoom z, LayerDescriptor cch) {
		{
			logger.debug("%%%%%%traitement des offsets couche : " + cch.indice + ", z[" + z.toString() + "]");

			if (cch.descrURL == null)
				cch.descrURL = new HashMap<Integer, DescripteurURL>();
			for (int zoom = z.mini; zoom <= z.maxi; zoom++) {
				traiteOffset(zoom, cch);
			}
		}
	}

	private static void traiteOffset(int zoom, LayerDescriptor cch) {
		int dx, dy;
		logger.debug("X : " + cch.offsetWMTS.getX() + ", Y : " + cch.offsetWMTS.getY());
		// Tile offset of the WMTS origin from the Web Mercator corner at ±20037508.343 m, in
		// 256-pixel tiles. For example, X = 0 with a resolution of 156543.03 m/px at zoom 0 gives
		// 20037508.343 / 40075016 ≈ 0.5, which rounds to 1.
		dx = (int) Math.round((cch.offsetWMTS.getX() + 20037508.343) / (PyramideWMTS.reso_pour_zoom(zoom) * 256.0));
		// Y is measured downward from the top edge, hence the reversed subtraction.
		dy = (int) Math.round((20037508.343 - cch.offsetWMTS.getY()) / (PyramideWMTS.reso_pour_zoom(zoom) * 256.0));
		logger.debug("couche " + cch.indice + " " + "###### nouveau descripteur " + "###################################### zoom : " + zoom
				+ ", dx : " + dx + ", dy : " + dy);
		cch.descrURL.put(zoom, new DescripteurURL(cch.code, dx, dy, cch.rowcol));
	}

	/***
	 * affiche des infos sur les ressources consacrées à la représentation des couches. Ne semble pas être utilisé.
	 */
	private static void affiche(Logger logger) {
		logger.debug("=============== Descripteurs pyramides ===============");
		for (Entry<String, PyramidDescriptor> entreePyramide : pyramides.entrySet()) {
			logger.debug("<<<<<<<<<<<<<<< pyramide : " + (String) entreePyramide.getKey());
			PyramidDescriptor pyramide = (PyramidDescriptor) entreePyramide.getValue();
			pyramide.affiche(logger);
		}
		logger.debug("--------------- Descripteurs pyramides ---------------");

		logger.debug("=============== Descripteurs couches ===============");
		for (Entry<Integer, LayerDescriptor> entreeCouche : layerHashMap.entrySet()) {
			logger.debug("<<<<<<<<<<<<<<< couche : " + entreeCouche.getKey());
			LayerDescriptor couche = entreeCouche.getValue();
			couche.affiche(logger);
		}
		logger.debug("--------------- Descripteurs couches ---------------");

		logger.debug("=============== Descripteurs territoires ===============");
		for (Entry<String, DescripteurTerritoire> entreeTerritoire : territoires.entrySet()) {
			logger.debug("<<<<<<<<<<<<<<< territoire : " + (String) entreeTerritoire.getKey());
			DescripteurTerritoire territoire = entreeTerritoire.getValue();
			territoire.affiche(logger);
		}
		logger.debug("--------------- Descripteurs territoires ---------------");
	}

	/**
	 * For each requested layer, takes the union of zoom ranges over the territories containing
	 * pos, then forces the minimum to zbase. A layer is dropped when zbase is greater than the
	 * merged maximum.
	 */
	static LinkedHashMap<Integer, Zoom> getCouchesZoomsAccessibles(ArrayList<Integer> listeCouches, LocationCoordinate2D pos, int zbase) {
		LinkedHashMap<Integer, ArrayList<Zoom>> lzmax = new LinkedHashMap<Integer, ArrayList<Zoom>>();

		for (Integer indice : listeCouches)
			lzmax.put(indice, new ArrayList<Zoom>());

		for (Entry<String, PyramidDescriptor> entreePyramide : pyramides.entrySet()) {
			// boucle sur tous les territoires de la pyramide
			for (Entry<String, DescripteurTerritoire> entreeTerritoire : entreePyramide.getValue().listeTerritoires.entrySet()) {
				DescripteurTerritoire territoire = entreeTerritoire.getValue();

				// parcours des zooms
				ArrayList<Zoom> ar = new ArrayList<Zoom>();
				for (int indice : listeCouches) {
					Zoom zoom = territoire.listeZooms.get(indice);
					if (zoom != null) { // la couche fait partie des couches traitées
						if (territoire.contains(pos)) {
							logger.debug("couche " + indice + ", zoom " + zoom + ", territoire " + territoire.code);
							lzmax.get(indice).add(zoom);
						}
					}
				}
			}
		}

		// On va remplir le hashmap
		LinkedHashMap<Integer, Zoom> lzup = new LinkedHashMap<Integer, Zoom>();
		for (Entry<Integer, ArrayList<Zoom>> entree : lzmax.entrySet()) {
			logger.debug("fusion couche " + entree.getKey());
			// Starts with mini=22 and maxi=0, so with no matching territory the result is 22..0
			// before the override.
			Zoom zoom_fusionne = new Zoom(22, 0);
			for (Zoom zoom : entree.getValue()) {
				logger.debug("zoom" + zoom);
				zoom_fusionne.mini = Math.min(zoom_fusionne.mini, zoom.mini);
				zoom_fusionne.maxi = Math.max(zoom_fusionne.maxi, zoom.maxi);
			}
			logger.debug("Zoom fusionné " + zoom_fusionne + " (base " + zbase + ")");
			zoom_fusionne.mini = zbase; // on force le niveau inférieur à l'affichage demandé
			// on ne garde que les intervalles de zoom non vides
			if (zoom_fusionne.mini <= zoom_fusionne.maxi)
				lzup.put(entree.getKey(), zoom_fusionne);
		}
		return lzup;
	}

	/**
	 * If several territories match, the last one visited wins for each layer. Unlike
	 * getListeCouchesTerritoire, there is no detail ordering.
	 */
	static HashMap<Integer, DescripteurTerritoire> getCouchesTerritoireVisible(List<Integer> couchesSel, LocationCoordinate2D pos, int z) {
		HashMap<Integer, DescripteurTerritoire> lct = new HashMap<Integer, DescripteurTerritoire>();

		for (Entry<String, PyramidDescriptor> entreePyramide : pyramides.entrySet()) {

			for (Entry<String, DescripteurTerritoire> entreeTerritoire : entreePyramide.getValue().listeTerritoires.entrySet()) {
				DescripteurTerritoire territoire = entreeTerritoire.getValue();
				for (Integer indice : couchesSel) {
					Zoom zoomCouche = territoire.listeZooms.get(indice);
					if (zoomCouche != null) {
						if (zoomCouche.contains(z)) {
							if (territoire.contains(pos)) {
								lct.put(indice, territoire);
							}
						}
					}
				}
			}
		}
		return lct;
	}

	static Set<Integer> getCouchesVisible(ArrayList<Integer> couchesSel, LocationCoordinate2D pos,
			int z) {
		HashMap<Integer, DescripteurTerritoire> lct = getCouchesTerritoireVisible(couchesSel, pos, z);
		return lct.keySet();
	}

	/***
	 * pour chaque couche visible à la position et au zoom donnés, donne le territoire le plus détaillé
	 */
	static LinkedHashMap<Integer, DescripteurTerritoire> getListeCouchesTerritoire(LocationCoordinate2D pos, int z) {
		LinkedHashMap<Integer, DescripteurTerritoire> lct = new LinkedHashMap<Integer, DescripteurTerritoire>();
		for (Entry<String, PyramidDescriptor> entreePyramide : pyramides.entrySet()) {
			for (Entry<String, DescripteurTerritoire> entreeTerritoire : entreePyramide.getValue().listeTerritoires.entrySet()) {
				DescripteurTerritoire territoire = entreeTerritoire.getValue();
				if (territoire.contains(pos)) {
					for (Entry<Integer, Zoom> entree : territoire.listeZooms.entrySet()) {
						if (entree.getValue().contains(z)) {
							DescripteurTerritoire descr = lct.get(entree.getKey());
							// Keeps the most detailed territory, as judged by moinsDetailleQue,
							// when several cover pos at zoom z.
							if (descr == null || descr.moinsDetailleQue(territoire)) {
								lct.put(entree.getKey(), territoire);
							}
						}
					}
				}
			}
		}
		return lct;
	}

	/**
	 * Donne le nom de la classe ou Pyramide correspondant a layerId
	 */
	static String getLayerClassName(int layerId) {
		for (Entry<String, PyramidDescriptor> entreePyramide : pyramides.entrySet()) {
			PyramidDescriptor pyramide = entreePyramide.getValue();
			LayerDescriptor couche = pyramide.listeCouches.get(layerId);
			if (couche != null)
				return pyramide.classe;
		}
		return ""; // la couche n'appartient à aucune pyramide
	}

	/**
	 * Donne le descripteur de la pyramide contenant la couche layerId
	 */
	static PyramidDescriptor getLayerDescriptor(int layerId) {
		for (Entry<String, PyramidDescriptor> entreePyramide : pyramides.entrySet()) {
			PyramidDescriptor pyramide = entreePyramide.getValue();
			LayerDescriptor couche = pyramide.listeCouches.get(layerId);
			if (couche != null)
				return pyramide;
		}
		return null; // la couche n'appartient à aucune pyramide
	}

	/***
	 * 
	 * @param nc
	 * @param pos
	 * @param z
	 * @return indique si la couche est visible selon l'emplacement et le zoom
	 */
	static boolean isCoucheAccessible(int nc, LocationCoordinate2D pos, int z) {
		try {
			// Any exception, such as a layer unknown to layerHashMap, is turned into false.
			return layerHashMap.get(nc).isSelectionnable() && getListeCouchesTerritoire(pos, z).containsKey(nc);
		} catch (Exception e) {
			logger.trace("Erreur isCoucheAccessible nc : " + nc + " pos : " + pos.toString() + " z : " + z + " -- " + e.toString());
			return false;
		}
	}

	/***
	 * donne le territoire le plus détaillé qui est associé à la tuile
	 */
	static DescripteurTerritoire getTerritory(TileAddress adrTuile) {

		int nc = adrTuile.layerId;
		// coordonnée du centre de la tuile en WGS84
		LocationCoordinate2D coord = new BboxWGS84(adrTuile.xlon, adrTuile.ylat, adrTuile.zoom).getCenter();
		HashMap<Integer, DescripteurTerritoire> listeTerCh = getListeCouchesTerritoire(coord, adrTuile.zoom);
		return listeTerCh.get(nc);
	}

	/***
	 * Donne la liste des territoires contenant un position donnée
	 */
	static ArrayList<DescripteurTerritoire> getListeTerritoires(LocationCoordinate2D pos) {
		ArrayList<DescripteurTerritoire> result = new ArrayList<DescripteurTerritoire>();
		for (Entry<String, DescripteurTerritoire> entree : territoires.entrySet()) {
			DescripteurTerritoire t = entree.getValue();
			if (t.contains(pos))
				result.add(t);
		}
		return result;
	}

	/***
	 * renvoie la description du territoire donc le code est donné en argument.
	 * 
	 * @param code
	 *            code du territoire
	 */
	static String getDescriptionTerritoire(String code) {
		// Throws NullPointerException for an unknown code.
		return territoires.get(code).description;
	}

	/***
	 * renvoie les coordonnées du centre d'un territoire dont le code est donné en argument
	 * 
	 * @param code
	 *            du territoire
	 */
	static LocationCoordinate2D getCentreTerritoire(String code) {
		return territoires.get(code).centre;
	}

}
