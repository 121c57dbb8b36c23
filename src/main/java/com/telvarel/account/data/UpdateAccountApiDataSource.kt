/*
 * Declares the Retrofit call that puts the edited names and email as form-encoded fields.
 */
package com.telvarel.account.data

import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.PUT

/**
 * Replaces the profile of the authenticated user that ReadAccountApiDatasource reads.
 */
interface UpdateAccountApiDataSource {

    /**
     * A failing status is returned in the Response rather than thrown, and the body is dropped as
     * Unit.
     */
    @PUT("/api/telvarel/user/profile")
    @FormUrlEncoded
    suspend fun put(
        @Field("firstname") firstName: String,
        @Field("lastname") lastName: String,
        @Field("email") email: String,
    ): Response<Unit>
}
