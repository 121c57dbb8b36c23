package com.telvarel.ign.data

import com.telvarel.ign.domain.GeocodingResult
import com.squareup.moshi.Json

data class GeocodingFeature(
    @Json(name = "geometry") val geometry: GeocodingGeometry,
    @Json(name = "properties") val properties: GeocodingProperties
) {
    /**
     * Pairs the decoded place with its point; each feature yields exactly one result.
     */
    fun toDomain() = GeocodingResult(
        place = properties.toDomain(),
        coordinates = geometry.toDomain()
    )
}
