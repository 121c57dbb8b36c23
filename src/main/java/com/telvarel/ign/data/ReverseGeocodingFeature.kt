/*
 * Moshi model of one reverse-geocoding feature, keeping only its properties.
 */
package com.telvarel.ign.data

import com.squareup.moshi.Json

data class ReverseGeocodingFeature(@Json(name = "properties") val properties: ReverseGeocodingProperties)
