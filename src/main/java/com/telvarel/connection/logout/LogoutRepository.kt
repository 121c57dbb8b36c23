/*
 * Sends the logout request through safeApiCall and, in the onSuccess branch, deletes stored tokens
 * on a separate IO scope so the returned result does not wait for the deletion.
 * logoutAfterAccountDeletion skips the server call and only deletes tokens.
 */
package com.telvarel.connection.logout

import com.telvarel.connection.data.AuthenticationRepository
import com.ixvabex.foundations.data.ApiRepository
import com.ixvabex.foundations.data.ApiResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LogoutRepository(
    private val authenticationRepository: AuthenticationRepository,
    private val logoutApiDatasource: LogoutApiDatasource,
) : ApiRepository() {
    /**
     * Nothing here cancels this scope, so a started deletion keeps running after logout returns.
     */
    private val deleteTokensCoroutineScope = CoroutineScope(Dispatchers.IO)

    /**
     * If the call fails, stored tokens stay in place. map discards the payload and yields
     * ApiResult<Unit>.
     */
    suspend fun logout(): ApiResult<Unit> {
        return safeApiCall {
            logoutApiDatasource.post()
        }.onSuccess {
            // Tokens are deleted in a separate scope so the caller does not wait for it
            deleteTokensCoroutineScope.launch {
                authenticationRepository.delete()
            }
        }.map {}
    }

    suspend fun logoutAfterAccountDeletion() {
        authenticationRepository.delete()
    }
}
