/*
 * Declares a Retrofit GET for the activated features of one device. The raw Response is returned
 * so callers can inspect the status code before using the body.
 */
package com.telvarel.account.data

import com.telvarel.account.controlledfeatures.ControlledFeaturesAndMapsApi
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path

interface ControlledFeaturesApiDatasource {
    @Headers("Content-Type: application/json")
    @GET("/api/telvarel/user/activated-features/{deviceId}")
    suspend fun read(
        @Path("deviceId") deviceId: String,
    ): Response<ControlledFeaturesAndMapsApi>
}
