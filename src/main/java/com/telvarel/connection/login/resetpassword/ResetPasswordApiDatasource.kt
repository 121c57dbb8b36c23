/*
 * Declares a form-encoded POST that Retrofit implements. The body is ignored, so callers judge
 * success from the returned Response's status.
 */
package com.telvarel.connection.login.resetpassword

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Asks the backend to send a password reset e-mail to the address.
 */
interface ResetPasswordApiDatasource {

    @POST("/api/user/reset-password/")
    @FormUrlEncoded
    suspend fun post(
        @Field("client_id") clientId: Int,
        @Field("client_secret") clientSecret: String,
        @Field("email") email: String,
    ): Response<Unit>
}
