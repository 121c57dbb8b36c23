/*
 * Runs a signup by creating the account through AccountRepository, then logging straight in with
 * the same input, and maps both outcomes to a SignupResult. A successful login flags the offer
 * repository to show its offer after signup and records a "Complete signup" analytics event. Error
 * codes from an HTTP 403 are matched to specific results. Other unexpected failures are logged
 * locally and reported remotely, while connection failures are only returned.
 */
package com.telvarel.connection.signup.domain

import com.telvarel.Logger
import com.telvarel.account.data.AccountRepository
import com.telvarel.account.presentation.SignupUserInput
import com.telvarel.analytics.Analytics
import com.telvarel.common.getDeviceId
import com.telvarel.connection.login.domain.LoginResult
import com.telvarel.connection.login.domain.LoginUseCase
import com.telvarel.monitoring.remoteLogBusinessException
import com.telvarel.subscriptions.whymprtrial.ShowWhymprOfferRepository
import com.telvarel.util.getLogger
import com.ixvabex.foundations.data.ApiResult
import javax.inject.Inject

class SignupUseCase @Inject constructor(
    private val accountRepository: AccountRepository,
    private val loginUseCase: LoginUseCase,
    private val showWhymprOfferRepository: ShowWhymprOfferRepository
) {
    private val logger: Logger = getLogger()

    suspend operator fun invoke(
        signupUserInput: SignupUserInput
    ): SignupResult {
        // Login is attempted only when this creation call returns Success.
        val result = accountRepository.create(signupUserInput)
        logger.info("ACCOUNT", "Signup result: $result")
        when (result) {
            is ApiResult.Success -> {
                // Log the freshly created account in right away
                when (loginUseCase(signupUserInput.toLoginUserInput())) {
                    // Plain success falls through to the shared analytics event and SUCCESS result
                    // below.
                    LoginResult.SUCCESS -> {
                        showWhymprOfferRepository.setShowAfterSignup()
                    }
                    // Returns early with its own result but still sets the offer flag and logs the
                    // same analytics event.
                    LoginResult.SUCCESS_WITH_SUBSCRIPTON_RECOVERY -> {
                        showWhymprOfferRepository.setShowAfterSignup()
                        Analytics.logEvent("Complete signup")
                        return SignupResult.SUCCESS_WITH_SUBSCRIPTON_RECOVERY
                    }
                    else -> return SignupResult.FAILURE
                }

                // Reached only after LoginResult.SUCCESS. Any other login result returns FAILURE
                // even though the account was created.
                Analytics.logEvent("Complete signup")
                return SignupResult.SUCCESS
            }
            is ApiResult.Http403 -> {
                val apiErrorCode = result.apiErrorCode
                logger.warn("ACCOUNT", "API error code: $apiErrorCode")
                // The error code is matched by substring, and "user_already_exists" is checked
                // before "account_already_exists". A null code fails both checks and ends in the
                // generic FAILURE branch.
                return if (apiErrorCode?.contains("user_already_exists") == true) {
                    SignupResult.EMAIL_ALREADY_EXISTS
                } else if (apiErrorCode?.contains("account_already_exists") == true) {
                    // The remote report carries the user's email and the device id.
                    remoteLogSignupIneligibility("${signupUserInput.email}, ${getDeviceId()}")
                    SignupResult.ACCOUNT_ALREADY_EXISTS
                } else {
                    remoteLogSignupIssue("$result")
                    SignupResult.FAILURE
                }
            }
            is ApiResult.ConnectionFailure -> {
                // Connection failures are returned without any local or remote error report.
                return SignupResult.CONNECTION_FAILURE
            }
            is ApiResult.GenericFailure -> {
                remoteLogSignupIssue(result.message)
                return SignupResult.FAILURE
            }
            else -> {
                // Any other ApiResult subtype is reported remotely through its toString and mapped
                // to FAILURE.
                remoteLogSignupIssue("$result")
                return SignupResult.FAILURE
            }
        }
    }

    /**
     * Logs at error level and raises a remote business exception for outcomes the mapping above
     * does not expect.
     */
    private fun remoteLogSignupIssue(message: String) {
        logger.error("ACCOUNT", "Unexpected error on signup: $message")
        remoteLogBusinessException("Unexpected signup error", message)
    }

    /**
     * Uses the same pattern as remoteLogSignupIssue under an ineligibility title, and is used only
     * for the account_already_exists code.
     */
    private fun remoteLogSignupIneligibility(message: String) {
        logger.error("ACCOUNT", "Signup ineligibility: $message")
        remoteLogBusinessException("Signup ineligibility", message)
    }
}
