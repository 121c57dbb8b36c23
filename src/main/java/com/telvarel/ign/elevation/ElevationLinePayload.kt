/*
 * JSON body of a profile request; its points are handed on uncorrected.
 */
package com.telvarel.ign.elevation

import com.squareup.moshi.Json

data class ElevationLinePayload(
    @Json(name = "elevations") val elevations: List<ElevatedPoint>
) {
    fun toDomain(): List<ElevatedPoint> = elevations
}
