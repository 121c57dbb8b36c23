/*
 * Builds the download URL for a map tile from its layer id. Layers accepted by
 * IgnGeoplateformeTileUrlBuilder are handled there first. For any other layer, the class name of
 * the pyramid holding it, read from PyramidConfig, selects a PyramidType, which goes with the tile
 * address to PyramidUrlBuilder. getReferer uses the same class lookup.
 */
package com.telvarel;

import com.telvarel.ign.data.IgnGeoplateformeTileUrlBuilder;

public abstract class PyramidTiles {

	private static final String BELGIQUE = "Pyramide_ngi_be";
	private static final String GPP3 = "Pyramide_GPP3";
	private static final String WMS_D = "Pyramide_WMS_D";
	private static final String SWISSTOPO = "Pyramide_SwissTopo";
	private static final String WMTS_D = "Pyramide_WMTS_D";
	public static final int NB_NIVEAUX_ZOOM = 22;
	private static final Logger logger = Logger.getLogger(PyramidTiles.class);
	/**
	 * One scale label per zoom level, indexed from 0. The 22 entries match NB_NIVEAUX_ZOOM, and
	 * each scale is about half the one before it.
	 */
	public static final String[] echelles_txt = {"1 / 800 M", "1 / 400 M", "1 / 200 M", "1 / 100 M", "1 / 50 M",
			"1 / 25 M", "1 / 12 800k", "1 / 6 400k", "1 / 3 200k", "1 / 1 600k", "1 / 800k", "1 / 400k", "1 / 200k",
			"1 / 100k", "1 / 50k", "1 / 25k", "1 / 12,5k", "1 / 6 250", "1 / 3 125", "1 / 1 560", "1 / 780", "1 / 390"};

	public static String getStaticTileUrl(TileAddress tileAddress) {
		logger.debug("TILES", "getStaticTileUrl() Layer ID: " + tileAddress.layerId);

		if (IgnGeoplateformeTileUrlBuilder.appliesTo(tileAddress.layerId)) {
			return IgnGeoplateformeTileUrlBuilder.buildUrl(tileAddress);
		}

		String layerClassName = PyramidConfig.getLayerClassName(tileAddress.layerId);
		PyramidType pyramidType;
		// SwissTopo and WMTS_D layers share the WMTS_D type. Any other class name gives a null
		// type, including the empty string returned for a layer in no pyramid.
		switch (layerClassName) {
			case PyramidTiles.BELGIQUE:
				pyramidType = PyramidType.Belgique;
				break;
			case PyramidTiles.GPP3:
				pyramidType = PyramidType.GPP3;
				break;
			case PyramidTiles.WMS_D:
				pyramidType = PyramidType.WMS_D;
				break;
			case PyramidTiles.SWISSTOPO:
			case PyramidTiles.WMTS_D:
				pyramidType = PyramidType.WMTS_D;
				break;
			default:
				pyramidType = null;
		}
		return PyramidUrlBuilder.generateUrl(pyramidType, tileAddress);
	}

	static String getReferer(TileAddress adrTuile) {
		// Only SwissTopo-class layers get a referer; every other layer gets null.
		if (SWISSTOPO.equals(PyramidConfig.getLayerClassName(adrTuile.layerId))) {
			return PyramidUrlBuilder.getSwisstopoReferer();
		}
		return null;
	}

}
