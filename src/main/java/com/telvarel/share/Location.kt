/*
 * Holds a single latitude and longitude pair as Float values.
 */
package com.telvarel.share

data class Location(
    val lat: Float,
    val lon: Float
)
