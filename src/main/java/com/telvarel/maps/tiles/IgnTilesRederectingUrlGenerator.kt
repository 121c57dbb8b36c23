/*
 * Builds a WMTS GetTile URL that goes through a proxy host, filling in the layer, zoom, row and
 * column from a tile address plus the given key.
 */
package com.telvarel.maps.tiles

import com.telvarel.TileAddress

object IgnTilesRederectingUrlGenerator {

    private const val IGN_CLASSIQUE_PARAM = "classiques"
    private const val IGN_SCAN25_PARAM = "scan25k"

    private const val miscenaneousParams = "filler3=&EXCEPTIONS=text/xml&NoDataAsHttpStatus=1&FORMAT=image/jpeg&SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&bidon=normal&" +
            "TILEMATRIXSET=PM" // Identification of the tile matrix set (using the Mercator projection system).


    /**
     * Maps layer ids to layer names; any other id gives null, which the template writes out as the
     * text null.
     */
    private val mapTypeParam = mapOf(
            10 to IGN_CLASSIQUE_PARAM,
            22 to IGN_SCAN25_PARAM)

    @JvmStatic
    fun get(ignKey: String, tileAddress: TileAddress): String {
        // The zoom becomes level, ylat becomes the row and xlon the column, and the fixed
        // parameters sit between the layer and the level.
        return "https://tiles.mapproxy.example/proxy.php?filler1=$ignKey" +
                "&filler2=geoportail/wmts" +
                "&app=telvarel" +
                "&layer=${mapTypeParam[tileAddress.layerId]}" +
                "&$miscenaneousParams" +
                "&level=${tileAddress.zoom}" +
                "&row=${tileAddress.ylat}" +
                "&col=${tileAddress.xlon}"
    }
}
