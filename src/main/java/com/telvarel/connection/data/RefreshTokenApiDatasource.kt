/*
 * Retrofit declaration of the form-encoded POST that exchanges a refresh token for new OAuth
 * tokens.
 */
package com.telvarel.connection.data

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface RefreshTokenApiDatasource {

    @POST("/oauth/token/")
    @FormUrlEncoded
    fun post(
        @Field("grant_type") grantType: String = "refresh_token",
        @Field("refresh_token") refreshToken: String,
        @Field("client_id") clientId: Int,
        @Field("client_secret") clientSecret: String
    ): Call<OauthTokens>

}
