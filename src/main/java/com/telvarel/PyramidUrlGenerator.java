/*
 * Turns a tile address into the URL of one map tile and picks the scheme from the pyramid type.
 * WMS_D and WMTS_D fill a per-layer format string from PyramidConfig.layerHashMap, and a per-zoom
 * DescripteurURL can replace that string and shift the row and column. WMS_D turns the tile into a
 * bounding box of projected edges. GPP3 needs an IGN key from Eloge. It then either hands off to
 * IgnTilesRederectingUrlGenerator for redirected layers or builds a WMTS GetTile request from the
 * codesLayers table.
 */
package com.telvarel;

import com.telvarel.maps.domain.Maps;
import com.telvarel.maps.tiles.IgnTilesRederectingUrlGenerator;
import com.telvarel.util.Codage64;

import java.util.HashMap;
import java.util.Locale;

public class PyramidUrlGenerator {

    private static final Logger logger = Logger.getLogger(PyramidUrlGenerator.class);

    private static final String SERVEUR_WXS = "https://wxs.ign.fr/%s/";
    /**
     * The format arguments come in this order: key, service path, layer, image type, style, tile
     * matrix set, zoom, row, column. buildIgnUrl passes exactly these nine.
     */
    private static final String COMM_TUILE_WMTS = SERVEUR_WXS + "%s?" + "LAYER=%s&" + "EXCEPTIONS=text/xml&" + "NoDataAsHttpStatus=0&" + "FORMAT=image/%s&" + "SERVICE=WMTS&"
            + "VERSION=1.0.0&" + "REQUEST=GetTile&" + "STYLE=%s&" + "TILEMATRIXSET=%s&" + "TILEMATRIX=%d&" + "TILEROW=%d&" + "TILECOL=%d&";

    /**
     * This service path is used whenever the layer's proxy field does not equal SERVICE_PROXY.
     */
    private static final String SERVICE_WMTS = "geoportail/wmts";
    private static final String SERVICE_PROXY = "proxy";

    /**
     * Maps numeric layer IDs from TileAddress.layerId to the names sent as the LAYER parameter. An
     * ID missing here yields null, and String.format prints that as the text null.
     */
    private static final HashMap<Integer, String> codesLayers = new HashMap<Integer, String>();

    static {
	codesLayers.put(10, "GEOGRAPHICALGRIDSYSTEMS.MAPS");
	codesLayers.put(11, "ORTHOIMAGERY.ORTHOPHOTOS");
	codesLayers.put(12, "CADASTRALPARCELS.PARCELS"); // parcelles
	codesLayers.put(13, "ADMINISTRATIVEUNITS.BOUNDARIES");
	codesLayers.put(15, "GEOGRAPHICALGRIDSYSTEMS.ETATMAJOR40"); // Etat major 40
	codesLayers.put(20, "GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN-EXPRESS.CLASSIQUE"); // Carte classique
																				// de l'IGN
	codesLayers.put(21, "GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN-EXPRESS.STANDARD"); // Carte standard
																				// de l'IGN
	codesLayers.put(22, "GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN25TOUR"); // Carte Top 25
	codesLayers.put(23, "GEOGRAPHICALGRIDSYSTEMS.SLOPES.MOUNTAIN"); // Carte des pentes
	codesLayers.put(30, "GEOGRAPHICALGRIDSYSTEMS.COASTALMAPS"); // Carte des côtes
	codesLayers.put(32, "GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN-OACI"); // Carte OACI
	codesLayers.put(33, "TRANSPORTS.DRONES.RESTRICTIONS"); // Drones

	codesLayers.put(48, "ELEVATION.ELEVATIONGRIDCOVERAGE");
	codesLayers.put(49, "World_Topo_Map");

    }

    /**
     * GPP3 is always built with wgs84 false, so it uses the PM matrix set. A type not listed in
     * the switch returns null.
     */
    public static String generateUrl(PyramidType type, TileAddress cle) {
	logger.verbose("TILES", "Generate URL. Pyramid type: " + type + "ID: " + cle.layerId);
	switch (type) {
	case WMS_D:
	    return getStaticTileUrl_WMS_D(cle);
	case WMTS_D:
	    return getStaticTileUrl_WMTS_D(cle);
	case Belgique:
	    return getStaticTileUrl_Belgique(cle);
	case GPP3:
	    return getStaticTileUrl_GPP3(cle, false);
	}
	return null;
    }

    /**
     * The layer code must hold four decimal placeholders, filled in the order west, south, east,
     * north. When descrURL is present, it must hold an entry for every zoom that is requested.
     */
    private static String getStaticTileUrl_WMS_D(TileAddress cle) {
	LayerDescriptor layer = PyramidConfig.layerHashMap.get(cle.layerId);
	String code = layer.code;
	int zoom = cle.zoom;
	int colonne = cle.xlon;
	int rangee = cle.ylat;

	if (layer.descrURL != null) {
	    DescripteurURL info = layer.descrURL.get(cle.zoom);
	    code = info.url;
	    // Subtracting the offsets rebases the global tile indexes onto the grid of that zoom's
	    // URL. For example, column 1030 with dx 1024 becomes column 6.
	    rangee -= info.dy;
	    colonne -= info.dx;
	}

	// The box is found in degrees first, and then each edge goes through Geo_coords.lon_to_x or
	// lat_to_y.
	BboxWGS84 bbox = new BboxWGS84(colonne, rangee, zoom);
	double west = Geo_coords.lon_to_x(bbox.west);
	double south = Geo_coords.lat_to_y(bbox.south);
	double east = Geo_coords.lon_to_x(bbox.east);
	double north = Geo_coords.lat_to_y(bbox.north);

	// Locale.US forces a dot as the decimal separator, so the coordinates keep the same text on
	// devices whose locale uses a comma.
	return String.format(Locale.US, code, west, south, east, north);
    }

    /**
     * The code format takes zoom, column, row in that order.
     */
    private static String getStaticTileUrl_WMTS_D(TileAddress cle) {
	LayerDescriptor descrCouche = PyramidConfig.layerHashMap.get(cle.layerId);
	String code = descrCouche.code;
	int zoom = cle.zoom;
	int colonne = cle.xlon;
	int rangee = cle.ylat;

	if (descrCouche.descrURL != null) {
	    DescripteurURL info = descrCouche.descrURL.get(cle.zoom);
	    code = info.url;
	    rangee -= info.dy;
	    colonne -= info.dx;
	}

	// Inversion ligne/colonne suivant le paramétrage de la couche
	if (descrCouche.rowcol) {

	    int yyy = rangee;
	    rangee = colonne;
	    colonne = yyy;

	}

	return String.format(code, zoom, colonne, rangee);
    }

    private static String getStaticTileUrl_Belgique(TileAddress cle) {
	// Puts zoom, then ylat, then xlon into the path.
	return String.format("https://cartoweb.wmts.ngi.be/3/1.0.0/topo/default/3857/%d/%d/%d.png", cle.zoom, cle.ylat, cle.xlon);
    }

    /** génère l'URL des tuiles à l'IGN */
    public static String getStaticTileUrl_GPP3(TileAddress cle, boolean wgs84) {
	logger.verbose("TILES", "getStaticTileUrl_GPP3()");
	// With no key, null is returned before any layer lookup takes place.
	String IGN_KEY = Eloge.getInstance().getIgnKeyOrNull();
	logger.verbose("TILES", "IGN key: " + (IGN_KEY != null ? "set" : "null"));
	if (IGN_KEY == null)
	    return null;

	logger.verbose("TILES", "Layer ID: " + cle.layerId);
	String url;
	// Layers listed in REDIRECTED_IGN_MAPS skip codesLayers and the generic template entirely.
	if (Maps.REDIRECTED_IGN_MAPS.contains(cle.layerId)) {
	    logger.verbose("TILES", "Redirecting URL...");
	    url = IgnTilesRederectingUrlGenerator.get(IGN_KEY, cle);
	} else {
	    url = buildIgnUrl(cle, wgs84, IGN_KEY);
	}
	// la clé IGN est masquée dans le journal
	logger.verbose("TILES", "URL: " + (url != null ? url.replace(IGN_KEY, "<key>") : null));
	return url;
    }

    private static String buildIgnUrl(TileAddress cle, boolean wgs84, String IGN_KEY) {
	String IGN_LAYERID = codesLayers.get(cle.layerId);
	LayerDescriptor descrCouche = PyramidConfig.layerHashMap.get(cle.layerId);
	String urlCouche = "";
	// A code that starts with http is a layer-specific template. Its %@ placeholders become %s,
	// and a quadruple percent sign collapses to a double one, so one literal percent remains after
	// String.format.
	if (descrCouche.code.startsWith("http"))
	    urlCouche = descrCouche.code.replace("%@", "%s").replace("%%%%", "%%");
	String PROXY = descrCouche.proxy.equals(SERVICE_PROXY) ? SERVICE_PROXY : SERVICE_WMTS;
	String IGN_IMAGETYPE = descrCouche.t_img;
	// Only the cadastral parcels layer gets a non-default style.
	String IGN_STYLE = "CADASTRALPARCELS.PARCELS".equals(IGN_LAYERID) ? "bdparcellaire_o" : "normal";

	// URL générique si la couche n'a pas d'URL propre ; sinon la couche n'est pas passée en paramètre
	if (urlCouche.length() == 0) {
	    urlCouche = COMM_TUILE_WMTS;
	} else {
	    // The argument list stays the same. If the template has a third placeholder, it receives
	    // an empty string, and String.format ignores any arguments the template does not consume.
	    IGN_LAYERID = "";
	}
	// Row comes from ylat and column from xlon. For example, zoom 15, ylat 11700 and xlon 16600
	// give TILEMATRIX=15&TILEROW=11700&TILECOL=16600.
	return String.format(urlCouche, IGN_KEY, PROXY, IGN_LAYERID, IGN_IMAGETYPE, IGN_STYLE, wgs84 ? "WGS84G" : "PM", cle.zoom, cle.ylat, cle.xlon);

    }

    /**
     * Wraps a value decoded at run time by Codage64.decodeString into a referer string.
     */
    public static String getSwisstopoReferer() {
	return String.format("http://%s.referer-host.example/", Codage64.decodeString("fYfT5kMZM1,u2KasnCGxlo=="));
    }
}
