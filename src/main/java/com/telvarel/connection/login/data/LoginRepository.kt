package com.telvarel.connection.login.data

import android.content.Context

import com.telvarel.connection.data.BaseAuthenticationRepository
import com.telvarel.connection.data.OauthTokens
import com.telvarel.connection.login.presentation.LoginUserInput
import com.telvarel.remoteconfig.RemoteConfigHandler
import com.ixvabex.foundations.data.ApiRepository
import com.ixvabex.foundations.data.ApiResult

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * [LoginRepository] is responsible from exposing the Login data for the presentation layer
 * but also to implement [BaseAuthenticationRepository] to update it's [OauthTokens].
 */
class LoginRepository @Inject constructor(
    override val applicationContext: Context,
    private val remoteConfigHandler: RemoteConfigHandler,
    private val loginApiDatasource: LoginApiDatasource,
) :
    ApiRepository(), BaseAuthenticationRepository {

    /**
     * This scope has no owner that cancels it, so a token update already started runs to the end
     * even after the caller is gone.
     */
    private val updateTokensCoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * Only success or failure reaches the caller: map drops the tokens, and a null token body
     * still counts as success without storing anything.
     */
    suspend fun login(userInput: LoginUserInput): ApiResult<Unit> {
        var storing: Job? = null
        return safeApiCall {
            loginApiDatasource.post(
                clientId = remoteConfigHandler.remoteConfig.apiClientId,
                clientSecret = remoteConfigHandler.remoteConfig.apiClientSecret,
                email = userInput.email,
                password = userInput.password,
            )
        }
            .onSuccess { tokens ->
                // Tokens are stored in the background scope, and login returns once they are:
                // the calls that follow a login (device registration, features) carry them.
                if (tokens != null) {
                    storing = updateTokensCoroutineScope.launch { update(tokens) }
                }
            }.map { }.also { storing?.join() }
    }
}
