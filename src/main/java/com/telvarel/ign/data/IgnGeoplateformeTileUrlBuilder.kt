/*
 * Builds WMTS GetTile URLs for Geoplateforme layers from a tile address and the layer's
 * GeoplateformeInfos. appliesTo tells whether a layer id belongs here. buildUrl uses the PM tile
 * matrix set unless another is given, and logs each URL with the key cut off.
 */
package com.telvarel.ign.data

import com.telvarel.Eloge
import com.telvarel.Logger
import com.telvarel.TileAddress
import com.telvarel.maps.domain.Layer

object IgnGeoplateformeTileUrlBuilder {

    private val logger = Logger.getLogger(this::class.java)

    @JvmStatic
    fun appliesTo(layerId: Int) = Layer.isGeoplateforme(layerId)

    @JvmStatic
    @JvmOverloads
    fun buildUrl(tileAddress: TileAddress, tileMatrixSet: String = TileMatrixSet.PM.ignId): String {

        val layer = Layer.fromId(tileAddress.layerId)

        // A layer without GeoplateformeInfos gives nulls here, which string templates write as the
        // text null.
        val serviceName       = layer.geoplateformeInfos?.requestId
        val wmtsStyle         = layer.geoplateformeInfos?.style
        val imageFormat       = layer.geoplateformeInfos?.imageFormat?.httpName
        val zoomLevel         = tileAddress.zoom
        // WMTS rows run along y and columns along x, so ylat feeds TILEROW and xlon TILECOL.
        val rowPosition       = tileAddress.ylat
        val columnPosition    = tileAddress.xlon
        val isIgnPaidMap      = layer.geoplateformeInfos?.isIgnPaidMap == true

        // Paid layers add private/ and an apikey. For example, zoom 12, ylat 1400 and xlon 2100
        // give TILEMATRIX=12&TILEROW=1400&TILECOL=2100.
        val url =  """https://data.geopf.fr/""" +
                (if  (isIgnPaidMap)  "private/" else "") +
                """wmts?SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&TILEMATRIXSET=$tileMatrixSet&LAYER=$serviceName&STYLE=$wmtsStyle&FORMAT=$imageFormat&TILEMATRIX=$zoomLevel&TILEROW=$rowPosition&TILECOL=$columnPosition""" +
                if (isIgnPaidMap)  "&apikey=${Eloge.getInstance().ignKeyOrNull}" else ""

        // the API key is kept out of the log
        logger.debug("TILES", "Geoplateforme URL: ${url.substringBefore("&apikey=")}")
        return url
    }
}
