/*
 * Holds one territory's cached tile count per row; nbTuilesTerritoire adds up the rows that belong
 * to one territory.
 */
package com.telvarel;

import java.util.List;

/**
 * Cached tiles of one territory (code_territoire of CD_Tuile).
 */
public class InfoCacheTerritoire {
	String territoire;
	long nb;

	InfoCacheTerritoire(String territoire, long nb) {
		this.territoire = territoire;
		this.nb = nb;
	}

	/**
	 * Number of cached tiles of the territory in the rows, 0 when it has none.
	 */
	static long nbTuilesTerritoire(List<InfoCacheTerritoire> infos, String territoire) {
		// Rows are summed, so a territory that appears twice, with 10 and 5 tiles, gives 15.
		long nb = 0;
		for (InfoCacheTerritoire info : infos) {
			if (territoire.equals(info.territoire)) {
				nb += info.nb;
			}
		}
		return nb;
	}
}
