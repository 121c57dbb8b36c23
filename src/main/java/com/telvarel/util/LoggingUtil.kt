/*
 * Gathers string tags naming logging areas such as maps, tiles, tracks, auth and subscriptions as
 * compile-time constants in an interface companion, so callers refer to them as
 * LoggingUtil.MAPS_LOG and alike.
 */
package com.telvarel.util

interface LoggingUtil {

    companion object {
        const val MAPS_LOG = "MAPS"
        const val POI_LOG = "POI"
        const val POI_SEARCH_LOG = "POI SEARCH"
        const val TRACKS_LOG = "TRACKS"
        const val HTTP_LOG = "HTTP"
        const val AUTH_LOG = "AUTH"
        const val TILES_LOG = "TILES"
        const val THREE_D_LOG = "TILES - 3D"
        const val CACHE_LOG = "CACHE"
        const val ITINERARY_LOG = "ITINERARY"
        const val AVALANCHE_LOG = "AVALANCHE"
        const val SCREEN_STATE_LOG = "SCREEN_STATE"
        const val INCONSISTENT_APP_STATE = "INCONSISTENT_APP_STATE"
        const val UDID_LOG = "UDID"
        const val SUBSCRIPTION_LOG = "SUBSCRIPTION"
        /**
         * Sub-area tags join the parent area and detail with " - ", as in "SUBSCRIPTION -
         * RESTORATION".
         */
        const val RESTORATION_LOG = "SUBSCRIPTION - RESTORATION"
        const val IGN_SUBSCRIPTION_LOG = "SUBSCRIPTION - IGN STORE"
        const val IN_APP_UPDATE_LOG = "IN_APP_UPDATE"
    }
}
