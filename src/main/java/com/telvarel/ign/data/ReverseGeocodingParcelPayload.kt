/*
 * Moshi model of a parcel reverse-geocoding response holding its list of features.
 */
package com.telvarel.ign.data

import com.squareup.moshi.Json

data class ReverseGeocodingParcelPayload(
    @Json(name = "features") val features: List<ReverseGeocodingParcelFeature>
)
