/*
 * Converts coordinates to and from the longitude-first order used in requests and responses.
 */
package com.telvarel.ign.itinerary

import com.telvarel.common.domain.Coordinates

fun Coordinates.toQueryParam(): String =
    "$longitude,$latitude"

// Positions are [longitude, latitude]
fun List<Double>.toDomain(): Coordinates = Coordinates(
    this[1],
    this[0]
)
