/*
 * Single-method callback taking one elevation, which may be null.
 */
package com.telvarel.ign.elevation

fun interface ElevationListener {
	fun receive(elevation: Float?)
}
