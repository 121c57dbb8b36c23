/*
 * Moshi model of a reverse-geocoding result's label and its "citycode" value.
 */
package com.telvarel.ign.data

import com.squareup.moshi.Json

data class ReverseGeocodingProperties(
    @Json(name = "label") val label: String,
    @Json(name = "citycode") val inseeCityCode: String
)
