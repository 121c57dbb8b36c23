package com.telvarel.ign.elevation

import com.squareup.moshi.Json

data class ElevationPayload(
    @Json(name = "elevations") val elevations: List<Float>
) {
    /**
     * Raw z values in request order, with no correction applied.
     */
    fun toDomain(): List<Float> = elevations
}
