/*
 * Declares the suspending Retrofit call that requests a route between two points; callers must
 * pass start and end, and the other query parameters fall back to the defaults shown.
 */
package com.telvarel.ign.itinerary

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface ItineraryApiDatasource {

    @GET("/navigation/itineraire")
    suspend fun get(
        @Query("resource") resource: String = "bdtopo-osrm",
        @Query("profile") profile: String = "pedestrian",
        @Query("optimization") optimization: String = "shortest",
        @Query("getSteps") getSteps: Boolean = false,
        @Query("getBbox") getBbox: Boolean = false,
        @Query("start") start: String,
        @Query("end") end: String
    ): Response<ItineraryPayload>

}
