/*
 * Builds Coordinates by reading the two positions in swapped order; a list shorter than two
 * elements throws IndexOutOfBoundsException.
 */
package com.telvarel.ign.data

import com.telvarel.common.domain.Coordinates
import com.squareup.moshi.Json

data class GeocodingGeometry(
    @Json(name = "coordinates") val coordinates: List<Double>
) {
    // Coordinates arrive as [longitude, latitude]
    fun toDomain() = Coordinates(
        latitude = coordinates[1],
        longitude = coordinates[0]
    )
}
