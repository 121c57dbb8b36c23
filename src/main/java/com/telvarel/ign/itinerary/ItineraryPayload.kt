/*
 * Top-level response body; only its geometry is read and flattened into coordinates.
 */
package com.telvarel.ign.itinerary

import com.telvarel.common.domain.Coordinates
import com.squareup.moshi.Json

data class ItineraryPayload(
    @Json(name = "geometry")
    val itineraryGeometry: GeometryPayload,
) {

    fun toDomain(): List<Coordinates> = itineraryGeometry.toDomain()

}
