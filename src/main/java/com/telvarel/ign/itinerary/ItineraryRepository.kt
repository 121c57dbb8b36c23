/*
 * Formats both points as query parameters, runs the call inside safeApiCall, and turns the
 * payload's positions into the Itinerary waypoints.
 */
package com.telvarel.ign.itinerary

import com.telvarel.common.domain.Coordinates
import com.ixvabex.foundations.data.ApiRepository
import com.ixvabex.foundations.data.ApiResult
import javax.inject.Inject

class ItineraryRepository @Inject constructor(
    private val datasource: ItineraryApiDatasource,
) : ApiRepository() {

    /**
     * A null payload gives an Itinerary with no waypoints.
     */
    suspend fun get(
        origin: Coordinates,
        destination: Coordinates,
    ): ApiResult<Itinerary> =
        safeApiCall {
            datasource.get(
                start = origin.toQueryParam(),
                end = destination.toQueryParam(),
            )
        }.map { Itinerary(it?.toDomain().orEmpty()) }

}
