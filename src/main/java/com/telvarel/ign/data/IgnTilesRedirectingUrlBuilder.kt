/*
 * Builds a proxy tile URL carrying the key, the layer's server id and fixed WMTS parameters, with
 * the tile address as level, row and col.
 */
package com.telvarel.ign.data

import com.telvarel.TileAddress
import com.telvarel.maps.domain.Layer

object IgnTilesRedirectingUrlBuilder {
    private const val miscenaneousParams = """filler3=&EXCEPTIONS=text/xml&NoDataAsHttpStatus=1&FORMAT=image/jpeg&SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetTile&bidon=normal&TILEMATRIXSET=PM"""

    @JvmStatic
    fun get(ignKey: String, tileAddress: TileAddress): String {
        // Throws if the layer has no telvarel server id.
        val telvarelServerId = Layer.fromId(tileAddress.layerId).telvarelServerId!!
        // Zoom, ylat and xlon become level, row and col, appended last.
        return  """https://tiles.example/proxy.php?apikey=$ignKey&filler2=geoportail/wmts&app=telvarel""" +
                "&layer=${telvarelServerId.id}" +
                "&${miscenaneousParams}" +
                "&level=${tileAddress.zoom}&row=${tileAddress.ylat}&col=${tileAddress.xlon}"
    }
}
