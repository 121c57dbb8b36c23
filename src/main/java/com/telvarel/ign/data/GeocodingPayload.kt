package com.telvarel.ign.data

import com.squareup.moshi.Json

data class GeocodingPayload(
    @Json(name = "features") val features: List<GeocodingFeature>
) {
    /**
     * An empty features list gives an empty result list, keeping the API's order.
     */
    fun toDomain() = features.map(GeocodingFeature::toDomain)
}
