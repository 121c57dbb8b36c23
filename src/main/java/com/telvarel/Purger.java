/*
 * Runs one tile purge at a time through a single shared instance, step by step. An activation
 * method opens a database iterator of tiles, sets purgeEnCours and typePurge, then sends the first
 * tile; each further call to purgeNext or purgeNextEmprise sends one more tile to TileRequest with
 * a cacheSet byte and returns true while tiles may remain. Global and emprise purges can be paused
 * with interrompre and continued with reprendre, and their progress is reported to
 * PurgeCacheActivity or EmpriseDetailActivity. The class also passes cache, date, territory and
 * zoom settings through to ConfigPurge, whose where clauses pick the tiles a global purge removes.
 */
package com.telvarel;

import com.j256.ormlite.dao.CloseableIterator;

import java.util.List;

public class Purger {

	/**
	 * Created eagerly; getInstance returns this one object, so all purge state below is shared.
	 */
	private static Purger purger = new Purger();

	private static final Logger logger = Logger.getLogger(Purger.class);

	static final byte NUM_CACHE_ALL = 0;

	/**
	 * Used by global and licence purges; emprise purges use iteratorEmprise, and only one of the
	 * two is driven at a time since every activation refuses to start while purgeEnCours is set.
	 */
	private CloseableIterator<CD_Tuile> iteratorPurge = null;
	private CloseableIterator<CD_TuileEmprise> iteratorEmprise = null;

	private CD_Emprise empriseDB = null;

	/**
	 * Counts down by one per emprise tile sent, after its value is passed to
	 * EmpriseDetailActivity.majInfoPurge.
	 */
	private long nbTuilesPurgeEmprise = 0;
	private long nbTuilesPurgeGlobale;
	/**
	 * Starts at nbTuilesPurgeGlobale and counts down as global tiles are sent, so the first report
	 * shows the full total.
	 */
	private long compteurTuilesPurgeGlobale;

	private ConfigPurge config = new ConfigPurge();

	/**
	 * purgeEnCours with purgeInterrompue false means running; both true means paused;
	 * purgeInterrompue alone is ignored.
	 */
	boolean purgeEnCours = false;
	boolean purgeInterrompue;

	/**
	 * Number of tiles the cache may keep; -1 means no limit.
	 */
	long nbLimit = -1;

	long nbSelect = 0;

	private enum TypePurge {
		PURGE_GLOBALE, PURGE_EMPRISE, PURGE_LICENCE_STOCKE, PURGE_LICENCE_IGN, PURGE_LICENCE_LITTO, 
		PURGE_LICENCE_OACI, PURGE_LICENCE_BELGIQUE, PURGE_LICENCE_SUISSE
	}
	TypePurge typePurge;

	
	
	/**
	 * Only read for emprise purges, where activePurgeEmprise stores the caller's cache type.
	 */
	private CacheType cacheType = CacheType.CACHE_ALL;

	Purger() {
		nbTuilesPurgeEmprise = 0;
	}

	public static Purger getInstance() {
		return purger;
	}

	CacheType getCacheType() {
		return config.configCache.getCacheType();
	}

	boolean setCacheType(CacheType cacheType) {
		return config.configCache.setCacheType(cacheType);
	}

	void resetCacheType() {
		config.configCache.resetCacheType();
	}

	CacheSize actualiseNbTuilesCache() {
		return config.configCache.actualiseCacheSizeLimit();
	}

	boolean getIgnoreDate() {
		return config.configDate.getIgnore();
	}

	void setIgnoreDate(boolean ignore) {
		config.configDate.setIgnore(ignore);
	}

	boolean inverseIgnoreDate() {
		return config.configDate.inverseIgnore();
	}

	boolean setCritereDate(boolean critereCreation) {
		return config.configDate.setCritereDate(critereCreation);
	}

	boolean getCritereDate() {
		return config.configDate.getCritereDate();
	}

	long getDateLimite() {
		return config.configDate.getDateLimite();
	}

	void setDateLimite(long d) {
		config.configDate.setDateLimite(d);
	}

	boolean getIgnoreTerritoire() {
		return config.configTerritoire.getIgnore();
	}

	boolean inverseIgnoreTerritoire() {
		return config.configTerritoire.inverseIgnore();
	}

	void setIgnoreTerritoire(boolean ignore) {
		config.configTerritoire.setIgnore(ignore);
	}

	String getTerritoire() {
		return config.configTerritoire.getTerritoire();
	}

	void setTerritoire(String terr) {
		config.configTerritoire.setTerritoire(terr);
	}

	boolean getIgnoreZooms() {
		return config.configEchelles.getIgnore();
	}

	boolean inverseIgnoreZooms() {
		return config.configEchelles.inverseIgnore();
	}

	void setIgnoreZooms(boolean ignore) {
		config.configEchelles.setIgnore(ignore);
	}

	List<InfoCacheZoom> majPurgeCoucheZoom() {
		return config.configEchelles.majPurgeCoucheZoom();
	}

	PurgeCoucheZoom actualisePurgeCoucheZoom() {
		return config.configEchelles.actualisePurgeCoucheZoom();
	}

	boolean isCoucheZoomSelect(int couche, int zoom) {
		return config.configEchelles.isCoucheZoomSelect(couche, zoom);
	}

	boolean inverseCoucheZoomSelect(int couche, int zoom) {
		return config.configEchelles.inverseCoucheZoomSelect(couche, zoom);
	}

	boolean setCoucheZoomSelect(int couche, int zoom, boolean select) {
		return config.configEchelles.setCoucheZoomSelect(couche, zoom, select);
	}

	long getNbLimit(long nbLimit) {
		return this.nbLimit;
	}

	boolean setNbLimit(long nbLimit) {
		this.nbLimit = nbLimit;

		logger.debug("num_cache "+config.configCache.getCacheType() 
				+", nbTuiles[num_cache] " + config.configCache.getNbTuilesCacheCourant()
				+" nbSelect " + nbSelect);
		// True when the limit asks for more removal than the selection, e.g. 1000 cached, limit
		// 300 and 500 selected gives 700 > 500, so true; always false with no limit.
		return ((this.nbLimit!=-1) && ((config.configCache.getNbTuilesCacheCourant() - this.nbLimit) > nbSelect));
	}

	/**
	 * Returns whether a limit was set before the call.
	 */
	boolean clearNbLimit() {
		boolean actif = this.nbLimit != -1;
		if (actif) {
			this.nbLimit = -1;
		}
		return actif;
	}

	long calculeNbTuilesSelect() {
		nbSelect = DatabaseManager.getInstance().nbTuileSelectPurge(where());
		return nbSelect;
	}

	/**
	 * With territory, date and zoom criteria all ignored, nothing counts as selected and the
	 * argument is dropped.
	 */
	long setNbTuilesSelect(long nbSelect){
		if (config.configTerritoire.getIgnore() && config.configDate.getIgnore()
				&& config.configEchelles.getIgnore()){
			this.nbSelect = 0;
		}else {
			this.nbSelect = nbSelect;
		}
		return this.nbSelect;
	}
	
	boolean isPurgeEmpriseEnCours() {
		return purgeEnCours
				&& typePurge == TypePurge.PURGE_EMPRISE
				&& !purgeInterrompue;
	}

	boolean isPurgeGlobaleEnCours() {
		return purgeEnCours
				&& typePurge == TypePurge.PURGE_GLOBALE
				&& !purgeInterrompue;
	}

	boolean isPurgeGlobaleInterrompue() {
		return purgeEnCours
				&& typePurge == TypePurge.PURGE_GLOBALE
				&& purgeInterrompue;
	}

	boolean isPurgeEmpriseEnCours(int op_id) {
		boolean ok = purgeEnCours
				&& typePurge == TypePurge.PURGE_EMPRISE
				&& !purgeInterrompue;
		if (ok) {
			// Also requires the running emprise to carry the given op_id; a null empriseDB gives
			// false.
			ok = empriseDB != null ? empriseDB.op_id == op_id : false;
		}
		return ok;
	}

	/**
	 * Applies the same choice as activePurge: e.g. 1000 cached, 200 selected and limit 300 gives
	 * 800 > 300, so 700 tiles are to be purged instead of 200.
	 */
	long getNbAPurger() {
		long nbPurge = nbSelect;
		if ((nbLimit != -1)
				&& ((config.configCache.getNbTuilesCacheCourant() - nbSelect) > nbLimit)) {
			nbPurge = config.configCache.getNbTuilesCacheCourant() - nbLimit;
		}
		return nbPurge;
	}

	/**
	 * Global purges use the configured cache type, emprise purges the one stored at activation,
	 * and each licence purge a fixed type.
	 */
	private CacheType quelCachePurge(TypePurge typePurge_local){
		CacheType cacheType_local = CacheType.CACHE_ALL;
		switch(typePurge_local) {				
		case PURGE_GLOBALE :{
			cacheType_local = config.configCache.getCacheType();
			break;
		}
		case PURGE_EMPRISE :{
			cacheType_local = cacheType;
			break;
		}
		case PURGE_LICENCE_STOCKE : {
			cacheType_local = CacheType.CACHE_PROV;
			break;
		}
		case PURGE_LICENCE_IGN : {
			cacheType_local = CacheType.CACHE_CONSULT_PROV;
			break;
		}
		case PURGE_LICENCE_LITTO : {
			cacheType_local = CacheType.CACHE_LITTO;
			break;
		}
		case PURGE_LICENCE_OACI : {
			cacheType_local = CacheType.CACHE_OACI;
			break;
		}
		case PURGE_LICENCE_BELGIQUE : {
			cacheType_local = CacheType.CACHE_BELGIQUE;
			break;
		}
		case PURGE_LICENCE_SUISSE : {
			cacheType_local = CacheType.CACHE_SUISSE;
			break;
		}
		}
		return cacheType_local;
	}
	
	//cacheSet : 0 pour purge sur cacheType global (acces aux deux, consultation et historique)
	// 2 pour le cache provision
	private Byte quelCacheSet(TypePurge typePurge_local, CacheType cacheType_local) {
		// The byte depends only on the cache type that quelCachePurge gives for the purge type;
		// any type without a case here, such as CACHE_ALL, yields NUM_CACHE_ALL.
		byte cacheSet = NUM_CACHE_ALL;
		CacheType type_purge = quelCachePurge(typePurge_local);
		
			switch (type_purge) {
			case CACHE_CONSULT: {
				cacheSet = -127;
				break;
			}
			case CACHE_PROV: {
				cacheSet = 2;
				break;
			}
			case CACHE_LITTO: {
				cacheSet = 4;
				break;
			}
			case CACHE_OACI: {
				cacheSet = 8;
				break;
			}
			case CACHE_BELGIQUE: {
				cacheSet = 16;
				break;
			}
			case CACHE_SUISSE: {
				cacheSet = 32;
				break;
			}
			case CACHE_CONSULT_PROV: {
				cacheSet = 3;
				break;
			}
			default:
				cacheSet = NUM_CACHE_ALL;
			}
		
		return cacheSet;
	}

	// renvoie l'etat "purge en cours" avant l'appel
	boolean activePurge() {
		// Tiles to remove to bring the cache down to nbLimit; stays 0 with no limit or when the
		// cache is already within it.
		long nbLimitPurge = 0;
		if ((nbLimit != -1)
				&& (config.configCache.getNbTuilesCacheCourant() > nbLimit)) {
			nbLimitPurge = config.configCache.getNbTuilesCacheCourant() - nbLimit;
		}
		logger.debug("nbSelect " + nbSelect
				 + " nbLimit " + nbLimit + " nbLimitPurge "
						+ nbLimitPurge);
		boolean enCours = purgeEnCours;
		if (!enCours) {
			// The larger need wins: e.g. 1000 cached and limit 300 give 700; with 200 selected,
			// the iterator from getIteratorNbOldTuile over whereCache() supplies 700 tiles instead
			// of the where() selection.
			if (nbSelect >= nbLimitPurge) {
				nbTuilesPurgeGlobale = nbSelect;
				iteratorPurge = DatabaseManager.getInstance()
						.getIteratorTuileSelectPurge(where());
			} else {
				nbTuilesPurgeGlobale = nbLimitPurge;
				iteratorPurge = DatabaseManager.getInstance()
						.getIteratorNbOldTuile(whereCache(), nbLimitPurge);
			}
			compteurTuilesPurgeGlobale  = nbTuilesPurgeGlobale;
			// A null iterator leaves every flag unchanged, so nothing is marked running.
			if (iteratorPurge != null) {
				purgeEnCours = true;
				typePurge = TypePurge.PURGE_GLOBALE;
				purgeInterrompue = false;
				// Sends the first tile now; each later tile needs another purgeNext call.
				purgeNext();
			} else {
				logger.debug("rien à purger");
			}
		} else {
			logger.debug("purge déjà en cours");
		}
		// True means a purge was already running and nothing new was started.
		return enCours;
	}

	boolean purgeNext() {
		// Recomputed on each step from the current typePurge, so global and licence purges share
		// this method.
		byte cacheSet = quelCacheSet(typePurge, config.configCache.getCacheType());
		logger.debug("purgeNext : cacheSet " + cacheSet);
		boolean termine = false;
		// A paused purge keeps its iterator open so that reprendre() can continue it. A purge
		// dropped with interrompre(true) goes to the end-of-iteration branch, which closes and
		// nulls the iterator.
		if (purgeInterrompue && purgeEnCours) {
			logger.debug("purge suspendue");
			return true;
		}
		// Exactly one tile is handled per call.
		if (iteratorPurge.hasNext() && !purgeInterrompue) {
			CD_Tuile tuile = iteratorPurge.next();
			if (tuile != null) {
				logger.debug("purge tuile " + tuile.tuile_id);
				TileRequest.getInstance().demandePurge(tuile, cacheSet);
				// Progress is reported only for global purges; licence purges run without a
				// counter.
				if (typePurge == TypePurge.PURGE_GLOBALE){
				PurgeCacheActivity.majInfoPurge(compteurTuilesPurgeGlobale);
				compteurTuilesPurgeGlobale--;
				}
			} else {
				// A null tile makes this the last step, as at the end of iteration.
				termine = true;
				logger.debug("##########PB tuile vide : passer à la suivante");
			}
		} else {
			logger.debug("fin iteration");
			iteratorPurge.closeQuietly();
			iteratorPurge = null;
			purgeEnCours = false;
			termine = true;
		}
		if (termine) {

			purgeEnCours = false;
			if(typePurge == TypePurge.PURGE_GLOBALE){
				if (!purgeInterrompue) {
					// Cache directories are erased only when a global purge ends without pause or
					// drop, with limit 0 and cache type CACHE_ALL.
					if ((nbLimit == 0) && (getCacheType() == CacheType.CACHE_ALL)) {
						logger.debug("EFFACEMENT DES FICHIERS");
						//supprimer les repertoires de cache
						TileCache.getInstance().razCaches();
					}
				}
				// Runs for every global purge that ends, including one dropped with
				// interrompre(true), so the screen always leaves its purge state.
				PurgeCacheActivity.majFinPurge();
			}
			logger.debug("purge terminee");
		}

		// True while tiles may remain; a paused purge also returns true.
		return !termine;
	}

	//// purge des couches provision
	public boolean activePurgeCacheProvision() {
		// The licence purges below follow one pattern: refuse if a purge runs, open the matching
		// iterator, mark running with their TypePurge, then send the first tile through purgeNext.
		boolean enCours = purgeEnCours;
		if (!enCours) {
			logger.debug("fin de licence Stocke : purge du cache provision");
			iteratorPurge = DatabaseManager.getInstance()
					.getIteratorCacheProvision();
			if (iteratorPurge != null) {
				purgeEnCours = true;
				typePurge = TypePurge.PURGE_LICENCE_STOCKE;
				purgeInterrompue = false;
				purgeNext();
			} else {
				logger.debug("rien à purger");
			}
		} else {
			logger.debug("purge déjà en cours");
		}
		return enCours;
	}

	//// purge des couches littoral
	boolean activePurgeCacheLittoral() {
		boolean enCours = purgeEnCours;
		if (!enCours) {
			logger.debug("fin de licence : purge du cache littoral");
			iteratorPurge = DatabaseManager.getInstance()
					.getIteratorCacheLittoral();
			if (iteratorPurge != null) {
				purgeEnCours = true;
				typePurge = TypePurge.PURGE_LICENCE_LITTO;
				purgeInterrompue = false;
				purgeNext();
			} else {
				logger.debug("rien à purger");
			}
		} else {
			logger.debug("purge déjà en cours");
		}
		return enCours;
	}

	/// purge des cache OACI
	boolean activePurgeCacheOaci() {
		boolean enCours = purgeEnCours;
		if (!enCours) {
			logger.debug("fin de licence : purge du cache OACI");
			iteratorPurge = DatabaseManager.getInstance()
					.getIteratorCacheOaci();
			if (iteratorPurge != null) {
				purgeEnCours = true;
				typePurge = TypePurge.PURGE_LICENCE_OACI;
				purgeInterrompue = false;
				purgeNext();
			} else {
				logger.debug("rien à purger");
			}
		} else {
			logger.debug("purge déjà en cours");
		}
		return enCours;
	}

	//// purge du cache topographique IGN
	boolean activePurgeCacheTopographique() {
		boolean enCours = purgeEnCours;
		if (!enCours) {
			logger.debug("fin de licence IGN : purge du cache topographique");
			iteratorPurge = DatabaseManager.getInstance()
					.getIteratorZoomTopographique();
			if (iteratorPurge != null) {
				purgeEnCours = true;
				typePurge = TypePurge.PURGE_LICENCE_IGN;
				purgeInterrompue = false;
				purgeNext();
			} else {
				logger.debug("rien à purger");
			}
		} else {
			logger.debug("purge déjà en cours");
		}
		return enCours;
	}
	//// purge du cache non libre IGN
	public boolean activePurgeCacheIGNNonLibre() {
		boolean enCours = purgeEnCours;
		if (!enCours) {
			logger.debug("fin de licence IGN : purge du cache IGN nonlibre");
			iteratorPurge = DatabaseManager.getInstance()
					.getIteratorIgnNonLibre();
			if (iteratorPurge != null) {
				purgeEnCours = true;
				// Shares PURGE_LICENCE_IGN with the topographic purge, so both send tiles with the
				// cacheSet of CACHE_CONSULT_PROV.
				typePurge = TypePurge.PURGE_LICENCE_IGN;
				purgeInterrompue = false;
				purgeNext();
			} else {
				logger.debug("rien à purger");
			}
		} else {
			logger.debug("purge déjà en cours");
		}
		return enCours;
	}
	/**
	 * Stores the emprise and cache type for later steps and counts its tiles first so progress can
	 * count down from the total.
	 */
	boolean activePurgeEmprise(CD_Emprise empriseDB_local, CacheType cacheType_local) {
		boolean enCours = purgeEnCours;
		if (!enCours) {
			int op_id = empriseDB_local.op_id;
			logger.debug("purge emprise " + op_id);
			empriseDB = empriseDB_local;
			this.cacheType = cacheType_local;
			nbTuilesPurgeEmprise = DatabaseManager.getInstance()
					.nbTuileEmpriseParEmprise(op_id);
			logger.debug("nbTuilesPurgeEmprise " + nbTuilesPurgeEmprise);
			iteratorEmprise = DatabaseManager.getInstance()
					.getIteratorTuileEmpriseParEmprise(op_id);
			if (iteratorEmprise != null) {
				purgeEnCours = true;
				typePurge = TypePurge.PURGE_EMPRISE;
				purgeInterrompue = false;
				purgeNextEmprise();
			} else {
				logger.debug("rien à purger");
			}
		} else {
			logger.debug("purge déjà en cours");
		}
		return enCours;
	}

	boolean purgeNextEmprise() {
		// Starts true and becomes false only when a tile is sent, so an exhausted or dropped
		// iterator ends the purge in this same call.
		boolean termine = true;
		CD_TuileEmprise tuile;
		if (purgeInterrompue && purgeEnCours) {
			logger.debug("purge emprise suspendue");
			return true;
		}
		if (iteratorEmprise.hasNext() && !purgeInterrompue) {
			tuile = iteratorEmprise.next();
			byte cacheSet = quelCacheSet(typePurge, cacheType);
			TileRequest.getInstance().demandePurgeTuileEmprise(tuile, cacheSet);
			EmpriseDetailActivity.majInfoPurge(nbTuilesPurgeEmprise);
			nbTuilesPurgeEmprise--;
			termine = false;
		}
		if (termine) {
			iteratorEmprise.closeQuietly();
			// The emprise's tile count is refreshed only when the purge is still flagged running,
			// which a drop through interrompre(true) has cleared.
			if (purgeEnCours) {
				empriseDB.majNbTuiles();
			}
			purgeEnCours = false;
			EmpriseDetailActivity.majFinPurge();
			logger.debug("purge emprise terminee");
		}
		return !termine;
	}

	/**
	 * Only global and emprise purges react; licence purges keep running. With terminePurge the
	 * running flag is cleared, so the next step closes the iterator. Returns true when no purge
	 * remains running.
	 */
	boolean interrompre(boolean terminePurge) {
		if (purgeEnCours) {
			if ((typePurge == TypePurge.PURGE_GLOBALE)
					|| (typePurge == TypePurge.PURGE_EMPRISE)) {
				purgeInterrompue = true;
				if (terminePurge) {
					purgeEnCours = false;
				}
			}
		}
		return !purgeEnCours;
	}

	/**
	 * Clears the pause and runs one step at once, returning that step's result; false when nothing
	 * was paused.
	 */
	boolean reprendre() {
		boolean ok = false;
		if (purgeEnCours) {
			if (purgeInterrompue) {
				purgeInterrompue = false;
				switch (typePurge) {
				case PURGE_GLOBALE:
					ok = purgeNext();
					break;
				case PURGE_EMPRISE:
					ok = purgeNextEmprise();
					break;
				}
			}
		}
		return ok;
	}

	/**
	 * Where clauses come from ConfigPurge, which holds the date, territory, zoom and cache
	 * criteria.
	 */
	String where() {
		return config.where();
	
	}
	String whereCacheDateTerritoire() {
		return config.whereCacheDateTerritoire();
	}
	
	String whereCache() {
		return config.whereCache();
	}
}
