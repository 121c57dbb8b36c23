/*
 * Declares two Retrofit GET calls to the same reverse endpoint. They differ only in the default
 * index value and in the payload type they decode, and each asks for one result by default.
 */
package com.telvarel.ign.data

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Géoplateforme reverse geocoding: the nearest address, or the cadastre parcel, at a point.
 */
interface ReverseGeocodingApiDatasource {

    @GET("/geocodage/reverse")
    suspend fun readAddress(
        @Query(value = "lat") latitude: Double,
        @Query(value = "lon") longitude: Double,
        @Query(value = "index") index: String = "address",
        @Query(value = "limit") limit: Int = 1
    ): Response<ReverseGeocodingAddressPayload>

    /**
     * Uses the same path as readAddress; the index value alone selects parcels.
     */
    @GET("/geocodage/reverse")
    suspend fun readCadastreParcel(
        @Query(value = "lat") latitude: Double,
        @Query(value = "lon") longitude: Double,
        @Query(value = "index") index: String = "parcel",
        @Query(value = "limit") limit: Int = 1
    ): Response<ReverseGeocodingParcelPayload>
}
