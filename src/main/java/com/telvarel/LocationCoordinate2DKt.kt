/*
 * Read-only extension properties lat and lon for Kotlin callers.
 */
package com.telvarel

/** Raccourcis Kotlin de [LocationCoordinate2D.getLatitude] et [LocationCoordinate2D.getLongitude]. */
val LocationCoordinate2D.lat: Double get() = latitude

val LocationCoordinate2D.lon: Double get() = longitude
