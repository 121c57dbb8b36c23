/*
 * Handles a social sign-up and turns the outcome into a SocialSignupResult. It asks the signup
 * repository to create the account. On success it passes the returned tokens to the login
 * repository, then calls update on the mandatory-connection repository. A connection failure gets
 * its own result, and any other outcome maps to FAILURE.
 */
package com.telvarel.connection.signup.domain

import com.telvarel.connection.data.MandatoryConnectionRepository
import com.telvarel.connection.login.data.LoginRepository
import com.telvarel.connection.signup.data.SocialSignupRepository
import com.telvarel.connection.signup.data.SocialSignupUserInput
import com.ixvabex.foundations.data.ApiResult
import javax.inject.Inject

class SocialSignupUseCase @Inject constructor(
    private val socialSignupRepository: SocialSignupRepository,
    private val loginRepository: LoginRepository,
    private val mandatoryConnectionRepository: MandatoryConnectionRepository,
) {
    suspend operator fun invoke(userInput: SocialSignupUserInput): SocialSignupResult {
        return when (val result = socialSignupRepository.create(userInput)) {
            is ApiResult.Success -> {
                val oauthTokens = result.value
                // A success that carries null tokens still yields FAILURE, and then neither
                // repository is updated.
                oauthTokens?.let {
                    loginRepository.update(it)
                    mandatoryConnectionRepository.update()
                    SocialSignupResult.SUCCESS
                } ?: SocialSignupResult.FAILURE
            }
            is ApiResult.ConnectionFailure -> SocialSignupResult.CONNECTION_FAILURE
            else -> SocialSignupResult.FAILURE
        }
    }
}
