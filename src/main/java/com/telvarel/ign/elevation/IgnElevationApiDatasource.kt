/*
 * Retrofit calls to IGN's altimetry service, both defaulting to the ign_rge_alti_wld resource,
 * with latitudes and longitudes sent as separate pipe-joined strings.
 */
package com.telvarel.ign.elevation

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

interface IgnElevationApiDatasource {

    @GET("/altimetrie/1.0/calcul/alti/rest/elevation.json")
    suspend fun getElevation(
        @Query("resource") resource: String = "ign_rge_alti_wld",
        @Query("zonly") zOnly: Boolean = true,
        @Query("lat") lats: String,
        @Query("lon") lons: String
    ): Response<ElevationPayload>

    /**
     * zonly defaults to false, so each point comes back with its lat and lon; a null sampling
     * leaves the parameter out of the query.
     */
    @GET("/altimetrie/1.0/calcul/alti/rest/elevationLine.json")
    suspend fun getElevationLine(
        @Query("resource") resource: String = "ign_rge_alti_wld",
        @Query("sampling") sampling: Int?,
        @Query("zonly") zOnly: Boolean = false,
        @Query("lat") lats: String,
        @Query("lon") lons: String
    ): Response<ElevationLinePayload>
}
