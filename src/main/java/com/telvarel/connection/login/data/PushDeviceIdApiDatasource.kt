package com.telvarel.connection.login.data

import retrofit2.Response
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * [PushDeviceIdApiDatasource] is responsible from the communication between the APP
 * and the API to push the device id on login.
 */
interface PushDeviceIdApiDatasource {
    /**
     * The device id goes as a URL query parameter, not in the body, even though the content type
     * is declared as JSON.
     */
    @POST("/api/telvarel/user/update-user-on-login")
    @Headers("Content-Type: application/json")
    suspend fun post(
        @Query("device_id") deviceId: String
    ): Response<String>
}
