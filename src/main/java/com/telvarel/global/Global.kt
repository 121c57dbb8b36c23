/*
 * Process-wide mutable holder for a zoom and coordinates, both initially null.
 */
package com.telvarel.global

import com.telvarel.Geo_coords

object Global {
    var zoomGeo: Int? = null
    var coordsGeo: Geo_coords? = null
}
