/*
 * Wraps one parcel feature, whose fields Moshi reads from its JSON "properties" object.
 */
package com.telvarel.ign.data

import com.squareup.moshi.Json

data class ReverseGeocodingParcelFeature(
    @Json(name = "properties") val properties: ReverseGeocodingParcelProperties
)
