/*
 * Holds the criteria of a tile-cache purge and turns them into SQL where fragments: cache type,
 * date limit, territory and layer/zoom selection each give their own fragment, and the outer
 * methods join the non-null ones with " and ". A size limit can raise the number of tiles to purge
 * above the selected ones, using tile counts from a cache-size snapshot. The nested configurations
 * live in fields read by ConfigPurge. ConfigCache.actualiseCacheSizeLimit must run before any tile
 * count is read. ConfigEchelles needs majPurgeCoucheZoom or actualisePurgeCoucheZoom before its
 * where or selection methods.
 */
package com.telvarel;

import java.util.ArrayList;
import java.util.List;

public class ConfigPurge {

	private static final Logger logger = Logger.getLogger(ConfigPurge.class);

	// Configuration du gestionnaire
	ConfigCache 		 configCache =      		new ConfigCache();
	ConfigTerritoire 	 configTerritoire = 		new ConfigTerritoire();
	ConfigDate 			 configDate =       		new ConfigDate();
	ConfigEchelles 		 configEchelles =   		new ConfigEchelles();
	ConfigTaille 	 	 configTaille =     		new ConfigTaille(); 
	
	
	/**
	 * Count of tiles matched by the full query including zooms; it is set outside this class and
	 * compared against the size limit in setNbLimit and getNbAPurger.
	 */
	long 	 nbSelect = 0;		// Le nombre de tuiles matchant la requete avec zooms

	ConfigPurge() {
		
	}
	
	/**
	 * Initialise le nombre de tuile purgées
	 * @param nbLimit
	 * @return : vrai si on peut purger le nombre demandé de tuiles
	 */
	boolean setNbLimit(long nbLimit) {

		// The limit is stored first so the test below sees it; NO_LIMIT (-1) makes isLimited
		// false, and the method then returns false.
		configTaille.setNbLimit(nbLimit);
		// Example: 1000 tiles in the current cache, a limit of 600 and nbSelect 300 give 1000 -
		// 600 = 400 > 300, so the result is true.
		return (configTaille.isLimited() && (configCache.getNbTuilesCacheCourant() - configTaille.getNbLimit() > nbSelect));
	}
	/*
	 * Retourne le nombre de tuiles à purger
	 */

	long getNbAPurger() {

		long nbPurge;
		long nbLimite;

		nbPurge = nbSelect;
		nbLimite = configTaille.getNbLimit();
		// With the same numbers, 1000 - 300 = 700 exceeds 600, so the purge grows to 1000 - 600 =
		// 400 tiles; with no limit, or when removing the selection already gets under the limit,
		// nbSelect is returned as is.
		if ((configTaille.isLimited()) && ((configCache.getNbTuilesCacheCourant() - nbSelect) > nbLimite))
			nbPurge = configCache.getNbTuilesCacheCourant() - nbLimite;
		return nbPurge;
	}


	/**
	 * Builds a clause from the cache-type, date and territory fragments, leaving zooms out; a
	 * fragment gets " and " in front of it when an earlier flag shows text was already written.
	 */
	String whereCacheDateTerritoire() {
		boolean  typeEmpty 	= true;
		boolean  dateEmpty 	= true; 
		boolean  terrEmpty 	= true;
		StringBuffer clause = new StringBuffer();
		String cacheWhere 		= configCache.where();
		String dateWhere		= configDate.where();
		String terrWhere 		= configTerritoire.where();
		
		if ( cacheWhere != null) {
			typeEmpty = false;
			clause.append(cacheWhere);
		}
		if (dateWhere != null) {
			if (typeEmpty) dateEmpty = false;
			else clause.append(" and ");

			clause.append(dateWhere);
		}


		if (terrWhere != null ) {
			if (!typeEmpty || !dateEmpty) clause.append(" and ");
			else terrEmpty = false;

			clause.append(terrWhere);
		}
		// Si aucun critere n'est actif, on ne retourne pas de clause

		if ((typeEmpty && dateEmpty && terrEmpty) ) return null;
		else return clause.toString();

	}

	/**
	 * Retourne la requete de selection des cartes en fonction des types de cache 
	 *  activés 
	 * @return la requete where, ou null si aucun type de cache ne s'applique
	 */
	String whereCache() {
		
		StringBuffer clause = new StringBuffer();
		String cacheWhere 		= configCache.where();
		
		// Returns only the cache-type fragment, or null when the type falls in the default branch
		// of ConfigCache.where.
		if ( cacheWhere != null)
			return clause.append(cacheWhere).toString();
		return null;

	}
	
	
	/*
	 * Retourne la clause where activée 
	 */
	
	String where() {
		// Joins the same fragments as whereCacheDateTerritoire plus the zoom fragment last; the
		// result is null when date, territory and zooms are all ignored, even if a cache-type
		// fragment exists, or when zooms are active but give no fragment.
		boolean  typeEmpty 	= true;
		boolean  dateEmpty 	= true; 
		boolean  terrEmpty 	= true;
		
		StringBuffer clause = new StringBuffer();
		String cacheWhere 		= configCache.where();
		String dateWhere		= configDate.where();
		String terrWhere 		= configTerritoire.where();
		// configEchelles.where reads purgeCoucheZoom directly, so one of the two PurgeCoucheZoom
		// builders must have run before this call.
		String zoomWhere		= configEchelles.where();
		if ( cacheWhere != null) {
			typeEmpty = false;
			clause.append(cacheWhere);
		}
		if (dateWhere != null) {
			if (typeEmpty) dateEmpty = false;
			else clause.append(" and ");

			clause.append(dateWhere);
		}


		if (terrWhere != null ) {
			if (!typeEmpty || !dateEmpty) clause.append(" and ");
			else terrEmpty = false;

			clause.append(terrWhere);
		}
		if (zoomWhere !=null) {
			if ((!typeEmpty) || (!dateEmpty) || (!terrEmpty)) clause.append(" and ");
			clause.append(zoomWhere);
		}
		// Si tous les criteres sont ignores,  on ne retourne pas de clause

		if ((configDate.isIgnored() && configTerritoire.isIgnored() && configEchelles.isIgnored()) ||
				(! configEchelles.isIgnored()) && (zoomWhere == null))
			return null;
		else return clause.toString();

	}

	/**
	 * Configuration du type de cache concerne par la purge
	 *
	 */
	static class ConfigCache {

		/**
		 * Defaults to the consult cache; resetCacheType restores this value.
		 */
		CacheType 			cache 		= CacheType.CACHE_CONSULT;
		CacheSize 			cacheSize;

		CacheType getCacheType() {
			return cache;
		}

		/**
		 * Returns true only when the type actually changes, so callers can tell a real switch from
		 * a repeated choice.
		 */
		boolean	setCacheType(CacheType kash) {
			boolean result;

			if (cache != kash)  result = true;
			else result = false;
			if (result)
				cache = kash;
			return result;
		}
		void resetCacheType() {

			cache 				= CacheType.CACHE_CONSULT;
		}

		/**
		 * Takes a new size snapshot; getNbTuilesCacheCourant and getNbTuiles read this field, so
		 * this must be called before them.
		 */
		CacheSize actualiseCacheSizeLimit() {
			cacheSize = new CacheSize();
			
			return cacheSize;
		}
		
		long getNbTuilesCacheCourant() {
			return cacheSize.getTileCount(cache);
		
		}
		 long getNbTuiles(CacheType cacheType) {
			return cacheSize.getTileCount(cacheType);
		}
		
		String where() {

			String s;
			switch (cache) {
			// Each known type maps to a fixed filter on the caches column; any other type gives
			// null, which the callers treat as no cache criterion.
			case CACHE_CONSULT : s = new String("caches in (1,3,-128)"); break;
			case CACHE_PROV    : s = new String("caches in (2,3)"); break;
			case CACHE_LITTO   : s = new String("caches = 4"); break;
			case CACHE_OACI    : s = new String("caches = 8"); break;		
			default : s = null; break;
			};
			return s ;
		}

	}

	static class ConfigTerritoire {

		/**
		 * Territory filtering starts off, so where returns null until setIgnore(false) or
		 * inverseIgnore switches it on.
		 */
		boolean 			ignoreTerritoire =  true;

		ArrayList<String> listeTerritoire;


		ConfigTerritoire() {
			listeTerritoire = new ArrayList<String> ();
		}

		String 	getTerritoire() {
			if ((listeTerritoire == null) || (listeTerritoire.size() == 0)) return null;
			else return listeTerritoire.get(0);
		}
		
		boolean isIgnored() {
			return ignoreTerritoire;
		}
		
		boolean 	getIgnore() {
			return ignoreTerritoire;
		}
		
		boolean inverseIgnore() {
			// XOR with true flips the flag and returns the new value.
			return (ignoreTerritoire ^= true);
		}

		void 	setIgnore(boolean ignore) {
			ignoreTerritoire = ignore;

		}

		/**
		 * Keeps a single territory: the list is cleared before the new one is added.
		 */
		void 	setTerritoire(String territoire) {
			listeTerritoire.clear();
			listeTerritoire.add(territoire);
		}

		void 	resetTerritoire() {

			listeTerritoire.clear();

		}

		String where() {

			StringBuffer s = null;

			// Builds code_territoire in("A","B") from the list; an ignored flag or an empty list
			// leaves s null, so null is returned.
			if (ignoreTerritoire == false) {
				if ((listeTerritoire != null) && (listeTerritoire.size() != 0) ) {

					s = new StringBuffer("code_territoire in(") ;

					boolean firstTerritoire = true;
					// String.valueOf turns a null entry into the text null before it is quoted.
					for (String a : listeTerritoire) {

						if (firstTerritoire) firstTerritoire = false;
						else s.append(",");
						// les guillemets internes sont doubles pour rester dans le litteral
						s.append("\"" + String.valueOf(a).replace("\"", "\"\"") + "\"");
					}
					s.append(")");
				}
			}
			if (s == null) return null;
			else return s.toString();

		}

	}

	static class ConfigDate {
		boolean 	ignoreDate = true;	// Par defaut la date n'est pas utilisee
		boolean 	critere_date_creation = false; // par defaut date laffichage..
		/**
		 * Epoch milliseconds, taken at construction from System.currentTimeMillis and written as a
		 * number into the date fragment.
		 */
		long		dateLimite;

		ConfigDate() {
			dateLimite = System.currentTimeMillis();

		}

		boolean isIgnored() {
			return ignoreDate;
		}
		
		boolean getIgnore() {
			return ignoreDate;
		}
		
		void 	setIgnore(boolean ignore) {
			ignoreDate = ignore;
		}
		
		boolean inverseIgnore() {
			return (ignoreDate ^= true);
		}
		
		/**
		 * Same pattern as setCacheType: true only when the criterion actually changes.
		 */
		boolean setCritereDate(boolean critereDate)  {

			boolean result;

			if (critere_date_creation != critereDate) result = true;
			else result = false;
			if (result)
				critere_date_creation = critereDate;
			return result;
		}

		boolean getCritereDate()  {

			return critere_date_creation;

		}

		long getDateLimite() {

			return this.dateLimite;
		}

		void setDateLimite(long date) {
			dateLimite = date;
		}

		/**
		 * Only turns the date criterion off; dateLimite keeps its value.
		 */
		void resetDateLimite() {

			ignoreDate = true;
		}


		String where() {
			String s;
			String nomDate ;			

			if (ignoreDate == false) {
				if (critere_date_creation) nomDate = "date_crea";
				else nomDate = "date_aff";
				// Example: with the creation date chosen and a limit of 1000, the fragment is
				// date_crea < 1000.
				s = new String(nomDate + " < " +dateLimite);
			} else s = null;
			return s ;
		}

	}
	static class ConfigEchelles {

		boolean			ignoreZooms 		= true;

		/**
		 * Every toggle or set is recorded here and passed to each new PurgeCoucheZoom, so
		 * selections survive a rebuild from the database.
		 */
		private MemoSelection 	memoSelection		= new MemoSelection();		// Memorise les selections

		private PurgeCoucheZoom purgeCoucheZoom 	= null;

		boolean isIgnored() {return ignoreZooms;}
		
		boolean getIgnore() {return ignoreZooms;}
		
		boolean inverseIgnore() {return (ignoreZooms ^=true);}
		
		void setIgnore(boolean	ignore) {ignoreZooms=ignore;}

		boolean isCoucheZoomSelect(int couche, int zoom) {
			return purgeCoucheZoom.isInfoSelect(couche,zoom);
		}

		boolean inverseCoucheZoomSelect(int  couche, int  zoom) {

			// The state returned by the toggle is what gets memorised and returned.
			boolean select = purgeCoucheZoom.toggleInfoSelect(couche,zoom);
			memoSelection.memorise(couche, zoom, select);
			return select;
		}
		

		boolean setCoucheZoomSelect(int  couche, int  zoom, boolean select) {
			// The value returned by setInfoSelect replaces the requested one before it is stored
			// and returned.
			select = purgeCoucheZoom.setInfoSelect(couche,zoom, select);
			memoSelection.memorise(couche, zoom, select);
			return select;
		}


		/**
		 * Reloads the per-layer zoom info from the database, rebuilds purgeCoucheZoom with the
		 * remembered selections and returns the raw list; actualisePurgeCoucheZoom does the same
		 * but returns the new object.
		 */
		List<InfoCacheZoom> majPurgeCoucheZoom()  {
			List<InfoCacheZoom> infoCacheZoom;

			infoCacheZoom = 
					DatabaseManager.getInstance().getInfoCachePyramideCoucheZoom();
			purgeCoucheZoom = new PurgeCoucheZoom(infoCacheZoom, memoSelection);
			return infoCacheZoom;

		}

		
		PurgeCoucheZoom actualisePurgeCoucheZoom()  {
			List<InfoCacheZoom> infoCacheZoom;

			infoCacheZoom = 
					DatabaseManager.getInstance().getInfoCachePyramideCoucheZoom();
			purgeCoucheZoom = new PurgeCoucheZoom(infoCacheZoom, memoSelection);
			return purgeCoucheZoom;

		}
	
		
		
		String	where() {
			return purgeCoucheZoom.getWhereCouches();
		}
	}
	
	static class ConfigTaille {
		
		/**
		 * Declared as a byte but compared with the long nbLimit; -1 widens to -1L.
		 */
		static final byte 	NO_LIMIT = -1;
		
		long 	nbLimit 	=  NO_LIMIT;
		
		boolean isLimited() {
			return (nbLimit != NO_LIMIT);
		}
		
		long getNbLimit() {
			return nbLimit;
		}
		
		void setNbLimit(long 	nbLimit) {
			this.nbLimit = nbLimit;
		}

		/**
		 * Same test as ConfigPurge.setNbLimit, but with the totals passed in, so it needs no cache
		 * snapshot.
		 */
		boolean 	setNbLimit(long 	nbLimit, long nbTotalTuiles, long nbSelect) {
			this.nbLimit = nbLimit;
			return ((nbLimit != NO_LIMIT) && (nbTotalTuiles  - nbLimit > nbSelect));
		}
		
		/**
		 * Returns true only when a limit was set and is now cleared.
		 */
		boolean	 clearNbLimit() {
			boolean result;
			if (nbLimit  != NO_LIMIT) result = true;
			else result = false;
			if (result)
				nbLimit = NO_LIMIT;
			return result;
		}
	}
	


}
