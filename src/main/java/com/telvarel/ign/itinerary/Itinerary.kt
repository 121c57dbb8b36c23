/*
 * Holds a route as an ordered list of waypoint coordinates.
 */
package com.telvarel.ign.itinerary

import com.telvarel.common.domain.Coordinates

data class Itinerary(val waypoints: List<Coordinates>)
