/*
 * A profile point as parsed from JSON; correctedElevation turns heights at or below -12000 into 0.
 */
package com.telvarel.ign.elevation

import com.squareup.moshi.Json

data class ElevatedPoint(
    @Json(name = "lat") val lat: Float,
    @Json(name = "lon") val lon: Float,
    @Json(name = "z") val z: Float
) {
    val correctedElevation: Float
        get() = z.toCorrected()
}
