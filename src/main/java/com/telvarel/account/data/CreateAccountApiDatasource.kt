/*
 * Declares the Retrofit call that posts the sign-up form as form-encoded fields.
 */
package com.telvarel.account.data

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Creates the account; the form carries the API client credentials, the profile, the device and
 * the newsletter consent (1 or 0).
 */
interface CreateAccountApiDatasource {

    /**
     * Because the return type is Response, a failing HTTP status comes back inside it instead of
     * being thrown, and with a Unit body only the status and headers carry the outcome.
     */
    @POST("/api/user")
    @FormUrlEncoded
    suspend fun post(
        @Field("client_id") apiClientId: Int,
        @Field("client_secret") apiClientSecret: String,
        @Field("firstname") firstName: String,
        @Field("lastname") lastName: String,
        @Field("email") email: String,
        @Field("password") password: String,
        @Field("device_id") deviceId: String,
        @Field("language") language: String,
        @Field("newsletter") consent: Int,
    ): Response<Unit>
}
