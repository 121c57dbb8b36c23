/*
 * Declares a form-encoded POST that Retrofit implements. Returning the raw Response means HTTP
 * error statuses come back to the caller instead of being thrown.
 */
package com.telvarel.connection.login.data

import com.telvarel.connection.data.OauthTokens
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * Logs in with e-mail and password: the OAuth password grant on the token endpoint that the
 * refresh also uses.
 */
interface LoginApiDatasource {

    @POST("/oauth/token/")
    @FormUrlEncoded
    suspend fun post(
        @Field("grant_type") grantType: String = "password",
        @Field("client_id") clientId: Int,
        @Field("client_secret") clientSecret: String,
        @Field("username") email: String,
        @Field("password") password: String,
    ): Response<OauthTokens>
}
