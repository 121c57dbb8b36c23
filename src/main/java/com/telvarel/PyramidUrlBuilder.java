/*
 * Builds tile request URLs for several map tile pyramids. generateUrl picks a builder by pyramid
 * type and returns null for a null type or one it does not handle. The WMS and WMTS builders look
 * up the layer's descriptor in PyramidConfig.layerHashMap, may swap in a per-zoom URL template
 * with tile offsets, then fill the template. The GPP3 path needs an IGN key and returns null
 * without one; otherwise it either hands off to the redirecting builder or fills a WMTS GetTile
 * query from the descriptor and the codesLayers table.
 */
package com.telvarel;

import com.telvarel.ign.data.IgnTilesRedirectingUrlBuilder;
import com.telvarel.maps.domain.Layer;
import com.telvarel.premium.GetIgnKeyUseCase;
import com.telvarel.util.Codage64;

import java.util.HashMap;
import java.util.Locale;

public class PyramidUrlBuilder
{

    /**
     * Placeholders in order: key, service path, layer, image format, style, tile matrix set, zoom,
     * row, column; buildIgnUrl passes its arguments in this same order.
     */
    private static final String COMM_TUILE_WMTS =
            "https://wxs.ign.fr/%s/%s"
          + "?LAYER=%s&EXCEPTIONS=text/xml&NoDataAsHttpStatus=0&FORMAT=image/%s&SERVICE=WMTS"
          + "&VERSION=1.0.0&REQUEST=GetTile&STYLE=%s&TILEMATRIXSET=%s&TILEMATRIX=%d&TILEROW=%d&TILECOL=%d&";

    private static final String SERVEUR_WXS          = "https://wxs.ign.fr/%s/";
    private static final String SERVICE_WMTS         = "geoportail/wmts";
    /**
     * Compared with the descriptor's proxy field to choose between this path and the WMTS service
     * path.
     */
    private static final String SERVICE_PROXY        = "proxy"
    ;

    private static final Logger logger = Logger.getLogger(PyramidUrlBuilder.class);

    // Table identifiant de couche -> nom de couche IGN ------------------------------------------
    private static final HashMap<Integer, String> codesLayers ;

    static
    {
        codesLayers = new HashMap<Integer, String>();
        codesLayers.put(10, "GEOGRAPHICALGRIDSYSTEMS.MAPS");
        codesLayers.put(11, "ORTHOIMAGERY.ORTHOPHOTOS");
        codesLayers.put(12, "CADASTRALPARCELS.PARCELS");
        codesLayers.put(13, "ADMINISTRATIVEUNITS.BOUNDARIES");
        codesLayers.put(15, "GEOGRAPHICALGRIDSYSTEMS.ETATMAJOR40");
        codesLayers.put(20, "GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN-EXPRESS.CLASSIQUE");
        codesLayers.put(21, "GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN-EXPRESS.STANDARD");
        codesLayers.put(22, "GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN25TOUR");
        codesLayers.put(23, "GEOGRAPHICALGRIDSYSTEMS.SLOPES.MOUNTAIN");
        codesLayers.put(30, "GEOGRAPHICALGRIDSYSTEMS.COASTALMAPS");
        codesLayers.put(32, "GEOGRAPHICALGRIDSYSTEMS.MAPS.SCAN-OACI");
        codesLayers.put(33, "TRANSPORTS.DRONES.RESTRICTIONS");
        codesLayers.put(48, "ELEVATION.ELEVATIONGRIDCOVERAGE");
        codesLayers.put(49, "World_Topo_Map");

    }



    // ----------------------------------------------------------------
    public static String generateUrl(PyramidType pyramidType, TileAddress tileAddress)
    // ----------------------------------------------------------------
    {
        logger.verbose("TILES", "Generate URL. Pyramid type: " + pyramidType + "ID: " + tileAddress.layerId);

        String urlGMVT = null;

        if (pyramidType == null)
        {
            return null;
        }

        switch (pyramidType)
        {
            case WMS_D:
                urlGMVT = getStaticTileUrl_WMS_D(tileAddress);
                break;

            case WMTS_D:
                urlGMVT = getStaticTileUrl_WMTS_D(tileAddress);
                break;

            case Belgique:
                urlGMVT = getStaticTileUrl_Belgique(tileAddress);
                break;

            case GPP3:
                urlGMVT = getStaticTileUrl_GPP3(tileAddress, false);
                break;

            // Any other pyramid type leaves urlGMVT null, so the caller gets null.
            default:
                break;
        }

        return urlGMVT;
    }

    // ---------------------------------------------------------------------------
    public static String getSwisstopoReferer()
    // ---------------------------------------------------------------------------
    {
        // The host label is decoded from the Codage64 string on every call and inserted in front
        // of the fixed domain.
        return String.format("http://%s.tileviewer.example/", Codage64.decodeString("fYfT5kMZM1,u2KasnCGxlo=="));
    }

    // ---------------------------------------------------------------------------
    private static String getStaticTileUrl_WMS_D(final TileAddress adrTuile)
    // ---------------------------------------------------------------------------
    {
        LayerDescriptor layerDescriptor = PyramidConfig.layerHashMap.get(adrTuile.layerId);

        String URLTile   = layerDescriptor.code;
        int     tilexlon = adrTuile.xlon;
        int     tileylat = adrTuile.ylat;

        // A per-zoom descriptor replaces the template and shifts the tile indices, e.g. xlon 10
        // with dx 4 becomes column 6.
        if (layerDescriptor.descrURL != null)
        {
            DescripteurURL descrURL = layerDescriptor.descrURL.get(adrTuile.zoom);
            URLTile = descrURL.url;

            tileylat -= descrURL.dy;
            tilexlon -= descrURL.dx;
        }

        // The bounding box comes from the shifted indices. Its corners are converted with
        // Geo_coords and passed as west, south, east, north; Locale.US keeps a '.' decimal
        // separator in any floating-point placeholders.
        BboxWGS84 bbox = new BboxWGS84(tilexlon, tileylat, adrTuile.zoom);

        return (String.format
                (Locale.US,
                        URLTile,
                        Geo_coords.lon_to_x(bbox.west),
                        Geo_coords.lat_to_y(bbox.south),
                        Geo_coords.lon_to_x(bbox.east),
                        Geo_coords.lat_to_y(bbox.north))
        );

    }

    // --------------------------------------------------------------------------
    private static String getStaticTileUrl_WMTS_D(final TileAddress tileAddress)
    // --------------------------------------------------------------------------
    {
        LayerDescriptor layerDescriptor = PyramidConfig.layerHashMap.get(tileAddress.layerId);

        String stringURL      = layerDescriptor.code;
        int     tileResolutionX = tileAddress.xlon;
        int     tileResolutionY = tileAddress.ylat;

        if (layerDescriptor.descrURL != null)
        {
            DescripteurURL descrURL = layerDescriptor.descrURL.get(tileAddress.zoom);
            stringURL = descrURL.url;
            tileResolutionY -= descrURL.dy;
            tileResolutionX -= descrURL.dx;
        }

        // With rowcol set the indices are swapped, so the template gets zoom, row, column instead
        // of zoom, column, row; e.g. x 5, y 9 fills the template with 9 then 5.
        if (layerDescriptor.rowcol)
        {
            int temp = tileResolutionY;
            tileResolutionY = tileResolutionX;
            tileResolutionX = temp;
        }

        return String.format(stringURL, tileAddress.zoom, tileResolutionX, tileResolutionY);
    }

    // ---------------------------------------------------------------------------
    private static String getStaticTileUrl_Belgique(final TileAddress adrTuile)
    // ---------------------------------------------------------------------------
    {
        // The path takes zoom, then row (ylat), then column (xlon).
        return String.format("https://cartoweb.wmts.ngi.be/3/1.0.0/topo/default/3857/%d/%d/%d.png",
                adrTuile.zoom, adrTuile.ylat, adrTuile.xlon);
    }

    // --------------------------------------------------------------------------
    public static String getStaticTileUrl_GPP3(TileAddress adrTuile, boolean wgs)
    // --------------------------------------------------------------------------
    {
        String comm_tuile = null;

        logger.verbose("TILES", "getStaticTileUrl_GPP3()");

        // The key is fetched on every call; without it no URL can be built, so null is returned.
        String cle = GetIgnKeyUseCase.getKey();

        logger.verbose("TILES", "IGN key --> " + (cle != null ? "present" : "null"));

        if (cle == null)
        {
            return null;
        }

        logger.verbose("TILES", "Layer ID: " + adrTuile.layerId);

        // Layers served by the Telvarel server go through the redirecting builder. All other
        // layers call IGN directly.
        if (Layer.isServedByTelvarelServer(adrTuile.layerId))
        {
            logger.verbose("TILES", "Redirecting URL...");
            comm_tuile = IgnTilesRedirectingUrlBuilder.get(cle, adrTuile);
        }
        else
        {
            comm_tuile = buildIgnUrl(adrTuile, wgs, cle);
        }

        logger.verbose("TILES", "URL: " + comm_tuile);

        return comm_tuile;
    }

    // --------------------------------------------------------------------------
    private static String buildIgnUrl(TileAddress adrTuile, boolean wgs, String cle)
    // --------------------------------------------------------------------------
    {
        String layer;

        logger.verbose("TILES", "Layer ID: " + adrTuile.layerId);

        layer = codesLayers.get(adrTuile.layerId);

        // Constitution de la chaine de requete
        LayerDescriptor layerDescriptor = PyramidConfig.layerHashMap.get(adrTuile.layerId);

        String url_layer;

        // Cas d'une couche directement constituee sous forme d'une chaine URL ---------------------------
        if (layerDescriptor.code.startsWith("http"))
        {
            url_layer = layerDescriptor.code.replace("%@", "%s").replace("%%%%", "%%");
        }
        else
        {
            // An empty string makes the call below fall back to COMM_TUILE_WMTS.
            url_layer = "";
        }

        // Parametres de la requete :
        // %s - cle //////////////
        // %s - service "geoportail/wmts"
        // %s - layer
        // %s - format
        // %s - style
        // %s - tilematrixset PM
        // %d - zoom
        // %d - rowy
        // %d - colx

        String serveur_service = !layerDescriptor.proxy.equals(SERVICE_PROXY) ? SERVICE_WMTS : SERVICE_PROXY;

        String format = layerDescriptor.t_img;

        // The same argument list is passed for both templates. With a custom template the layer
        // slot is "", and String.format ignores any arguments the template does not consume. The
        // matrix set is "WGS84G" when wgs is true, else "PM"; generateUrl always passes false.
        String URL = String.format(url_layer.length() == 0 ? COMM_TUILE_WMTS : url_layer,
                cle, serveur_service, url_layer.length() == 0 ? layer : "", format,
                "normal", (wgs ? "WGS84G" : "PM"), adrTuile.zoom, adrTuile.ylat, adrTuile.xlon);

        logger.verbose("TILES", "Generated URL: " + URL);

        return URL;
    }
}
