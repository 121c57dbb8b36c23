/*
 * Maps the decoded coordinates array into domain coordinates, one per position entry.
 */
package com.telvarel.ign.itinerary

import com.telvarel.common.domain.Coordinates
import com.squareup.moshi.Json

data class GeometryPayload(
    @Json(name = "coordinates")
    val coordinates: List<List<Double>>,
) {

    fun toDomain(): List<Coordinates> = coordinates.map { it.toDomain() }

}
