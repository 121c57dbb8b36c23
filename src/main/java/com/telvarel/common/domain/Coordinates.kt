package com.telvarel.common.domain

import com.telvarel.Geo_coords
import com.telvarel.Segment
import com.telvarel.getLat
import com.telvarel.getLon

fun Geo_coords.toCoordinates(): Coordinates {
    return Coordinates(latitude = latitude, longitude = longitude)
}


fun Segment.toCoordinatesList(): List<Coordinates> {
    // One Coordinates per point, in segment order.
    return map { point ->
        Coordinates(
            latitude = point.locationCoordinate2D.getLat(),
            longitude = point.locationCoordinate2D.getLon(),
        )
    }
}
