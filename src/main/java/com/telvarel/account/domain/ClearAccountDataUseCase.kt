/*
 * Wipes local account data and then logs out, as one suspending call meant to run after the
 * account has been deleted.
 */
package com.telvarel.account.domain

import com.telvarel.Logger
import com.telvarel.account.controlledfeatures.ControlledFeatureRepository
import com.telvarel.connection.logout.LogoutRepository
import com.telvarel.util.getLogger
import javax.inject.Inject

class ClearAccountDataUseCase @Inject constructor(
    private val controlledFeatureRepository: ControlledFeatureRepository,
    private val logoutRepository: LogoutRepository,
) {
    private val logger: Logger = getLogger()

    suspend operator fun invoke() {
        // We need to clean all local data
        logger.info("CONNECTION", "Deleting local user data...")
        // Runs before logout; if it throws, the exception propagates and the logout is never
        // reached.
        controlledFeatureRepository.delete()
        // After everything has been cleaned, we logout!
        logoutRepository.logoutAfterAccountDeletion()
    }
}
