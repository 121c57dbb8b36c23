/*
 * Retrofit endpoint that posts a logout request with no body and returns the raw response.
 */
package com.telvarel.connection.logout

import retrofit2.Response
import retrofit2.http.Headers
import retrofit2.http.POST

interface LogoutApiDatasource {
    @Headers("Content-Type: application/json")
    @POST("/api/user/logout/")
    suspend fun post(): Response<Unit>
}
