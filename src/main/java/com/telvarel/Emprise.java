package com.telvarel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

/** emprise couvrant une certaine region sur le terrain
 */

public class Emprise implements GotoAble {
	
	private static final Logger logger = Logger.getLogger(Emprise.class);

	private static final String PREFIX_ECHELLE = "echelles_emprise";
	private int nbTuilesCaches[];
	LinkedHashMap<Integer, ZoomSet> tuilerie; 
	BboxWGS84 boiteWGS;   // boîte
	
	int getNbTuiles() {
		return nbTuilesCaches[CacheType.CACHE_ALL.ordinal()];
	}
	
	int [] getNbTuilesParCaches() {
		return nbTuilesCaches;
	}
	
	Emprise() {
		// One counter per CacheType, indexed by ordinal; CACHE_ALL holds the total.
		nbTuilesCaches = new int[CacheType.values().length];

		for(CacheType type : CacheType.values())
		{
			nbTuilesCaches[type.ordinal()] = 0;
		}

		tuilerie = new LinkedHashMap<Integer, ZoomSet>();
	}
	
	// construit une emprise à partir d'une emprise en base de donnée
	Emprise(CD_Emprise empriseDB) {

		// nécessaire de repartir de la boite englobant la base de donnée
		boiteWGS =  empriseDB.getBoiteWGS(); 
		tuilerie = new LinkedHashMap<Integer, ZoomSet>();
		
		tuilerieByTuileSet(empriseDB.tuileSet);
		nbTuilesCaches = calculeNbTuiles();
		
		logger.debug("reconstitution emprise : nb calculé "+nbTuilesCaches[CacheType.CACHE_ALL.ordinal()]+", nb base "+empriseDB.nb_tuiles_emprise);
	}
	
	/** mise a jour de la boite englobant l'emprise
	 */
	public int majBoite(BboxWGS84 boite) {
		
		logger.debug("majBoite : "+boite.toString());
		
		// reconstitution du tuileSet
		boiteWGS = boite;
		
		// réduction de ModeleCarte.getSelectionCouche().getListe() au couches affichables
		ArrayList<Integer> liste= new ArrayList<Integer>();
		for(int couche: ModeleCartes.getInstance().getSelectionCouche().getListe()) {
			// A layer missing from layerHashMap or pyramides throws here; the catch drops that
			// layer so one bad entry does not stop the update.
			try {
				String idPyramide = PyramidConfig.layerHashMap.get(couche).idPyramide;
				boolean ok_cache = PyramidConfig.pyramides.get(idPyramide).ok_cache;
				boolean okZone = Eloge.getInstance().hasIgnOrLittoOrOaci(couche, idPyramide);

				if (ok_cache && okZone)
					liste.add(couche);
			}
			catch (Exception e) { // l'exception permet de contourner l'incohérence entre PyramidConfig.layerHashMap et ModeleCartes.getSelectionCouche()
				logger.trace("ModeleCartes.getInstance().getSelectionCouche().getListe() num couche incohérente : "+couche);
			}
		}
		
		// Layers are sorted so the LinkedHashMap keeps a stable ascending order, which the views
		// depend on for group positions.
		Collections.sort(liste);
		LinkedHashMap<Integer, Zoom> couchesZoomsAccessibles = PyramidConfig.getCouchesZoomsAccessibles(liste, boite.getCenter(), boite.zoom);
		
		// la tuilerie est recréée complètement en récupérant les préférences
		tuilerie.clear();
		
		for (Entry<Integer, Zoom> coucheZoom: couchesZoomsAccessibles.entrySet()) {
			int couche = coucheZoom.getKey();
			int zselect = PreferencesEchelle.restore(PREFIX_ECHELLE, couche);
			Zoom zoom = coucheZoom.getValue();
			tuilerie.put(couche , new ZoomSet(zselect, zoom));
		}
		
		// calculs de statistiques
		affiche();
		
		// The count comes after the tile set is rebuilt, so it matches the new box and selection.
		nbTuilesCaches = calculeNbTuiles();
		return nbTuilesCaches[CacheType.CACHE_ALL.ordinal()];
	}
	
	// utilisé pour enregistrer la sélection en cours
	HashMap<Integer, Integer> getTuileSet() {
		HashMap<Integer, Integer> tuileSet = new HashMap<Integer, Integer>();
		Iterator <Entry<Integer, ZoomSet>> it = tuilerie.entrySet().iterator();
		
		while (it.hasNext()) {
			Map.Entry< Integer, ZoomSet > pairs = (Map.Entry< Integer, ZoomSet >)it.next();
			int zselect = pairs.getValue().zselect;
			tuileSet.put(pairs.getKey(), zselect); // ajout dans le tuileSet
		}
		return tuileSet;
		
	}
	
	private void tuilerieByTuileSet(HashMap<Integer, Integer> tuileSet) {
		// reconstruction de la tuillerie à partir d'un tuileSet
		
		tuilerie.clear();
		ArrayList<Integer> liste = new ArrayList<Integer>(tuileSet.keySet());
		Collections.sort(liste);
		
		LinkedHashMap<Integer, Zoom> couchesZoomsAccessibles = PyramidConfig.getCouchesZoomsAccessibles(liste, boiteWGS.getCenter(), boiteWGS.zoom);
		
		// ici on n'enleve pas les couches non affichables
		for (int couche: liste) {
			int zselect = tuileSet.get(couche);
			Zoom zoom = couchesZoomsAccessibles.get(couche);
			tuilerie.put(couche , new ZoomSet(zselect, zoom));
			logger.debug("tuilerieByTuileSet "+couche+" "+zselect);
		}
		
	}
	
	// met a jour l'emprise grace a un tuileSet
	// met également à jour les préférences
	public int majWithTuileSet(HashMap<Integer, Integer> tuileSet) {
		Iterator <Entry<Integer, Integer>> it = tuileSet.entrySet().iterator();
		
		// on écrase les préférences pour chaque couche
		while (it.hasNext()) {
			Map.Entry< Integer, Integer > pairs = (Map.Entry< Integer, Integer >)it.next();
			int couche = pairs.getKey();
			int zselect = pairs.getValue();
			ZoomSet zoomSet = tuilerie.get(couche);
			// A layer absent from tuilerie still has its preference saved but does not change the
			// count.
			if (zoomSet != null)
				zoomSet.zselect = zselect; // actualise la tuilerie
			PreferencesEchelle.save(PREFIX_ECHELLE, couche, zselect); // actualise les préférences
		}
		
		nbTuilesCaches = calculeNbTuiles();
		
		return nbTuilesCaches[CacheType.CACHE_ALL.ordinal()];
	}
	
	
	
	public int getZoom() {
		return boiteWGS.getZoom();
	}

	@Override
	public Geo_coords getAnchor() {
		return new Geo_coords(boiteWGS.getCenter());
	}

	@Override
	public void init_a_resolution() {

	}
	
	static class ZoomSet {
		int zselect;
		int zmax;
		int zmin;
		
		ZoomSet(int zselectInitial, Zoom zoom) {
			zselect = zselectInitial;
			
			if (zoom != null) {
				zmax = zoom.maxi;
				zmin = zoom.mini;
			}
			else {
				// cas des couches non accessibles
				zmax = 0;
				zmin = 0;
			}
		}
		
		ArrayList<Integer> zoomSetAsListe() {
			ArrayList<Integer> liste = new ArrayList<Integer>();
			for (int z=zmin; z<=zmax; z++) {
				// Bit z of zselect marks zoom level z as selected; only levels between zmin and
				// zmax are listed. Example: zselect 0x30000 with zmin 15, zmax 18 gives [16, 17].
				int niveau = 1<<z;
				if ((zselect & niveau) != 0) {
					liste.add(z);
				}
			}
			return liste;
		}
	}
	
	// pour obtenir une liste de zoom à partir d'un entier comme un zselect
	static ArrayList<Integer> zoomSelectAsListe(int zselect) {
		ArrayList<Integer> liste = new ArrayList<Integer>();
		// Only bits 0 to 21 are read; a higher bit in zselect is ignored. Example: zselect 0x30000
		// gives [16, 17].
		for (int z=0; z<22; z++) {
			int niveau = 1<<z;
			if ((zselect & niveau) != 0) {
				liste.add(z);
			}
		}
		return liste;
	}
	
	// détermine s'il y a des couches visibles pour cette empise
	public boolean isInCouchesVisiblesSelectionnees() {
		return ModeleCartes.getInstance().getSelectionCouche().isCoordAffichables(boiteWGS.getCenter(), boiteWGS.getZoom()) ;
	}
	
	int getNbCouches() {
		return tuilerie.size();
	}
	
	/** pour un zoom donnée, calcule le nombre de tuiles correspondantes
	 * 
	 * @param z
	 * @return un entier : le nombre de tuiles téléchargeable à ce niveau de zomm
	 */
	int nbTuilesZoom(int z) {
		BboxTile boxTile = boiteWGS.toBoxTile(z);
		return boxTile.nbTuiles();
	}
	
	LinkedHashMap<Integer, BboxTile> getListeBoxTile(int zmin, int zmax) {
		// The zmin and zmax arguments are not used; the range always runs from the box zoom to
		// IGN_const.ZOOM_MAXI.
		return boiteWGS.getListeBoxTile(boiteWGS.zoom, IGN_const.ZOOM_MAXI);
	}
	

	/** liste des boîtes de tuiles correspondant à cette emprise
	 */
	LinkedHashMap<Integer, BboxTile> getListeBoxTile() {
		return boiteWGS.getListeBoxTile(IGN_const.ZOOM_MAXI);
	}
	
	/** fait le décompte des tuiles d'une emprise
	 */
	private int[] calculeNbTuiles() {

		ZoomSet zoomSet;
		int nbTuiles[] = new int[CacheType.values().length];

		for(CacheType type : CacheType.values())
		{
			nbTuiles[type.ordinal()] = 0;
		}

		Iterator<Entry<Integer, ZoomSet>> it = tuilerie.entrySet().iterator();

		while (it.hasNext()) {

			Map.Entry< Integer, ZoomSet > pairs = (Map.Entry< Integer, ZoomSet >)it.next();
			zoomSet = pairs.getValue();
			int zselect = zoomSet.zselect;
			CacheType type = quelCacheStock((Integer) pairs.getKey());

			// Bits 22 and up of zselect are never counted, so the totals cover zoom levels 0 to 21
			// only.
			for (int z = 0; z < 22; z++) {

				int niveau = 1 << z;

				if ((zselect & niveau) != 0) {
					logger.debug("couche "+pairs.getKey()+", zoom "+z+", nb tuiles "+nbTuilesZoom(z));
					// Every tile is added to CACHE_ALL and also to the cache type of its layer, so
					// CACHE_ALL is the sum of the other slots.
					nbTuiles[CacheType.CACHE_ALL.ordinal()] += nbTuilesZoom(z);
					nbTuiles[type.ordinal()] += nbTuilesZoom(z);
				}
			}
		}

		return nbTuiles;

	}

	static CacheType quelCacheStock(int couche) {
		CacheType cache = CacheType.CACHE_PROV;

		// idPyramide 01_iGNF => provision
		String idPyramide = PyramidConfig.layerHashMap.get(couche).idPyramide;
		// Any pyramid other than "01_iGNF" goes to CACHE_CONSULT; within "01_iGNF", layers 30 and
		// 32 get their own cache and the rest fall back to CACHE_PROV.
		if (!"01_iGNF".equals(idPyramide)) {
			cache = CacheType.CACHE_CONSULT;
		}
		// mais les couches LITTO3D et OACI se consultent sur le cache du même nom
		else if (couche == 30) {
			cache = CacheType.CACHE_LITTO;
		}
		else if (couche == 32) {
			cache = CacheType.CACHE_OACI;
		}
		
		return cache;
	}
	
	// pour la mise au point
	void affiche() {
		logger.debug("Emprise : ("+boiteWGS.zoom+")------------------------------");
		Iterator <Entry<Integer, ZoomSet>> it = tuilerie.entrySet().iterator();

		while (it.hasNext()) {
			Map.Entry < Integer, ZoomSet > pairs = (Map.Entry<Integer, ZoomSet>)it.next();
			ZoomSet zoomSet = pairs.getValue();
			logger.debug(String.format("couche %d (zselect %08X, zmin %d, zmax %d)", pairs.getKey(), zoomSet.zselect, zoomSet.zmin, zoomSet.zmax));
		}
		logger.debug("fin Emprise : ------------------------------");
	}

}
