/*
 * Logs the logout, then calls the repository logout, clears account data and resets the signup
 * state in that order.
 */
package com.telvarel.connection.logout

import com.telvarel.Logger
import com.telvarel.account.domain.ClearAccountDataUseCase
import com.telvarel.subscriptions.whymprtrial.ShowWhymprOfferRepository
import com.telvarel.util.getLogger
import javax.inject.Inject

class LogoutUseCase
    @Inject
    constructor(
        private val clearAccountDataUseCase: ClearAccountDataUseCase,
        private val logoutRepository: LogoutRepository,
        private val showWhymprOfferRepository: ShowWhymprOfferRepository,
    ) {
        private val logger: Logger = getLogger(this)

        suspend operator fun invoke() {
            logger.info("CONNECTION", "User logs out")
            // The returned ApiResult is discarded, so the next two steps run whether it reports
            // success or failure.
            logoutRepository.logout()
            this.clearAccountDataUseCase()
            this.showWhymprOfferRepository.setNoSignupYet()
        }
    }
