/*
 * Declares a Retrofit form-encoded POST to the client auth endpoint that sends a social source,
 * its token, the platform and a newsletter flag, and returns OAuth tokens.
 */
package com.telvarel.connection.signup.data

import com.telvarel.connection.data.OauthTokens
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface SocialSignupApiDatasource {

    @POST("/auth/client/")
    @FormUrlEncoded
    suspend fun post(
        @Field("source") source: String,
        @Field("source_id") sourceToken: String,
        @Field("platform") platform: String,
        @Field("newsletter") newsletter: Int,
    ): Response<OauthTokens>
}
