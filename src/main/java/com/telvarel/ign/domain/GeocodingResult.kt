/*
 * Pairs a found place with its coordinates; printing shows only the place.
 */
package com.telvarel.ign.domain

import com.telvarel.common.domain.Coordinates

data class GeocodingResult(
	val place: Place,
	val coordinates: Coordinates
) {
	override fun toString(): String = place.toString()
}
