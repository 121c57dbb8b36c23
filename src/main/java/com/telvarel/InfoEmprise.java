/*
 * Loads two count tables for one area in its constructor, each keyed by layer and zoom, and
 * answers lookups from them without reading the database again. A pair that is missing counts as
 * zero.
 */
package com.telvarel;

import java.util.HashMap;
import java.util.List;

/**
 * Tile counts of an offline area by layer and zoom, read once from the database: the tiles in the
 * provision cache and all the cached tiles of the area (the per-scale detail of
 * CD_Emprise.nb_tuiles_provision and nb_tuiles_caches). Make a new one to read them again.
 */
class InfoEmprise {

	private final HashMap<Long, Long> nbProvision = new HashMap<Long, Long>();
	private final HashMap<Long, Long> nbCaches = new HashMap<Long, Long>();

	InfoEmprise(int op_id) {
		remplir(nbProvision, DatabaseManager.getInstance().getInfoCacheCoucheZoomProvisionParEmprise(op_id));
		remplir(nbCaches, DatabaseManager.getInstance().getInfoCacheCoucheZoomEmpriseParEmprise(op_id));
	}

	/**
	 * The layer goes in the high 32 bits and the zoom in the low 32, so distinct pairs give
	 * distinct keys. For example, layer 1 and zoom 15 give 4294967296 + 15 = 4294967311. The mask
	 * keeps a negative zoom from filling the high bits.
	 */
	private static long cle(int couche, int zoom) {
		return ((long) couche << 32) | (zoom & 0xffffffffL);
	}

	private static void remplir(HashMap<Long, Long> table, List<InfoCacheZoom> infos) {
		for (InfoCacheZoom icz : infos) {
			// A repeated layer and zoom pair keeps the count of the last row.
			table.put(cle(icz.couche, icz.zoom), icz.nb);
		}
	}

	private static long nb(HashMap<Long, Long> table, int couche, int zoom) {
		Long nb = table.get(cle(couche, zoom));
		return nb == null ? 0 : nb;
	}

	long getNbProvision(int couche, int zoom) {
		return nb(nbProvision, couche, zoom);
	}

	long getNbCaches(int couche, int zoom) {
		return nb(nbCaches, couche, zoom);
	}
}
