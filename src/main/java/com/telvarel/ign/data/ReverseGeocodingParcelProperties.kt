/*
 * Holds one parcel's identifying fields as Moshi reads them from JSON.
 */
package com.telvarel.ign.data

import com.squareup.moshi.Json

/**
 * The JSON key "number" binds to parcelId, and "oldmunicipalitycode" binds to oldMunicipalityCode.
 */
data class ReverseGeocodingParcelProperties(
    @Json(name = "id") val id: String,
    @Json(name = "sheet") val sheet: Int,
    @Json(name = "oldmunicipalitycode") val oldMunicipalityCode: String,
    @Json(name = "section") val section: String,
    @Json(name = "number") val parcelId: String
)
