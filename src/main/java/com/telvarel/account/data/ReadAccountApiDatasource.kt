/*
 * Declares a Retrofit GET for the user profile. It returns the raw Response so AccountRepository
 * can check the status before mapping the body.
 */
package com.telvarel.account.data

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Headers

interface ReadAccountApiDatasource {
    @Headers("Content-Type: application/json")
    @GET("/api/telvarel/user/profile")
    suspend fun read(): Response<ProfileApi>
}
