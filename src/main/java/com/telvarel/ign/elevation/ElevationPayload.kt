package com.telvarel.ign.elevation

import com.squareup.moshi.Json

data class ElevationPayload(
    @Json(name = "elevations") val elevations: List<Float>
) {
    /**
     * z values in request order, corrected as the profile's points are (no-data gives 0).
     */
    fun toDomain(): List<Float> = elevations.map { it.toCorrected() }
}
