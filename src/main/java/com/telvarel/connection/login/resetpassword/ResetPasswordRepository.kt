/*
 * Posts a password-reset request for an e-mail address. The request is signed with the client id
 * and secret, which are read from remote config on every call.
 */
package com.telvarel.connection.login.resetpassword

import com.telvarel.remoteconfig.RemoteConfigHandler
import com.ixvabex.foundations.data.ApiRepository
import com.ixvabex.foundations.data.ApiResult
import javax.inject.Inject

class ResetPasswordRepository @Inject constructor(
    private val remoteConfigHandler: RemoteConfigHandler,
    private val resetPasswordApiDatasource: ResetPasswordApiDatasource,
) : ApiRepository() {

    /**
     * The trailing map { } discards the datasource's result, so a success carries only Unit.
     */
    suspend fun resetPassword(email: String): ApiResult<Unit> = safeApiCall {
        resetPasswordApiDatasource.post(
            clientId = remoteConfigHandler.remoteConfig.apiClientId,
            clientSecret = remoteConfigHandler.remoteConfig.apiClientSecret,
            email = email,
        )
    }.map { }
}
