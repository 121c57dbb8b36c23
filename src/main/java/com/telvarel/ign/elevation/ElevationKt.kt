/*
 * Elevation helpers: toCorrected keeps a Float above -12000 and turns, for example, -20000f into
 * 0f.
 */
@file:JvmName("ElevationKt")

package com.telvarel.ign.elevation

const val ELEVATION_LOG = "ELEVATION"

private const val LOWEST_ELEVATION_ON_EARTH_IN_METERS = -12000

fun Float.toCorrected() = if (this > LOWEST_ELEVATION_ON_EARTH_IN_METERS) this else 0f
