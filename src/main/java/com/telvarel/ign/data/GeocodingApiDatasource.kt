/*
 * Retrofit search call returning a Response that wraps the decoded GeocodingPayload.
 */
package com.telvarel.ign.data

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface GeocodingApiDatasource {

    /**
     * Only query is required; Retrofit leaves null lat and lon out of the URL.
     */
    @GET("/geocodage/search")
    suspend fun search(
        @Query(value = "index") index: String = "poi,address,parcel",
        @Query(value = "lat") lat: Double? = null,
        @Query(value = "lon") lon: Double? = null,
        @Query(value = "limit") limit: Int = 20,
        @Query(value = "q") query: String
    ): Response<GeocodingPayload>
}
