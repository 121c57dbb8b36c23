/*
 * Converts Geo_coords values and Segment point sequences into plain Coordinates so callers can
 * work with them.
 */
package com.telvarel.common.domain

import com.telvarel.Geo_coords
import com.telvarel.Segment
import com.telvarel.lat
import com.telvarel.lon

/** Position WGS84 en degrés décimaux. */
data class Coordinates(val latitude: Double, val longitude: Double)

fun Geo_coords.toCoordinates(): Coordinates {
    return Coordinates(latitude = latitude, longitude = longitude)
}


/**
 * Keeps the segment's point order, and an empty segment gives an empty list.
 */
fun Segment.toCoordinatesList(): List<Coordinates> {
    return map { point ->
        Coordinates(
            latitude = point.locationCoordinate2D.lat,
            longitude = point.locationCoordinate2D.lon,
        )
    }
}
