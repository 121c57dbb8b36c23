/*
 * Reads from MandatoryConnectionRepository whether the user must sign up or log in, and logs the
 * result under the connection tag before returning it unchanged.
 */
package com.telvarel.connection.domain

import com.telvarel.Logger
import com.telvarel.connection.data.MandatoryConnectionRepository
import javax.inject.Inject

class ConnectionIsMandatoryUseCase @Inject constructor(
    private val mandatoryConnectionRepository: MandatoryConnectionRepository
) {

    private val logger = Logger.getLogger(javaClass)

    suspend operator fun invoke(): Boolean =
        mandatoryConnectionRepository.read().also {
            logger.info(
                CONNECTION_LOG,
                "Connection is mandatory (there has been a signup or login on this device already): $it"
            )
        }
}
