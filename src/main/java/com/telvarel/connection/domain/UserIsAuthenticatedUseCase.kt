/*
 * Asks AuthenticationRepository whether the user is authenticated, logs the answer under the
 * connection tag, and returns that same Boolean.
 */
package com.telvarel.connection.domain

import com.telvarel.Logger
import com.telvarel.connection.data.AuthenticationRepository
import javax.inject.Inject

class UserIsAuthenticatedUseCase @Inject constructor(
    private val authenticationRepository: AuthenticationRepository
) {

    private val logger = Logger.getLogger(UserIsAuthenticatedUseCase::class.java)

    suspend operator fun invoke(): Boolean =
        authenticationRepository.isAuthenticated().also {
            logger.info(CONNECTION_LOG, "User authenticated: $it")
        }

}
