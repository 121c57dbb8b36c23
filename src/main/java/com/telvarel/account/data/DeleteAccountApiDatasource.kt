/*
 * Declares the account deletion call, which the annotation makes an HTTP DELETE despite the method
 * name. Only the status matters, since the body type is Unit.
 */
package com.telvarel.account.data

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Headers

interface DeleteAccountApiDatasource {
    @Headers("Content-Type: application/json")
    @DELETE("/api/user")
    suspend fun post(): Response<Unit>
}
