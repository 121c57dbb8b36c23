/*
 * Single-method callback taking the points of a whole elevation profile.
 */
package com.telvarel.ign.elevation

fun interface ElevationsListener {
	fun receive(elevation: List<ElevatedPoint>)
}
