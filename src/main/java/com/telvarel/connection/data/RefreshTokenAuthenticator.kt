/*
 * Answers OkHttp's authentication challenges by refreshing the tokens and retrying the failed
 * request with a new Bearer header. authenticate counts earlier responses in the chain and gives
 * up past a limit. Otherwise it asks the authentication repository for fresh tokens. Returning
 * null tells OkHttp to stop retrying and hand back the failed response.
 */
package com.telvarel.connection.data

import com.telvarel.util.getLogger
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Authenticator for automatically refreshing OAuth tokens when request failed with 401 Unauthorized.
 */
class RefreshTokenAuthenticator(private val authenticationRepository: AuthenticationRepository): Authenticator {

    private val logger = getLogger(this)

    override fun authenticate(route: Route?, response: Response): Request? {
        return when {
            // Example: the first 401 has no prior response, so the count is 0 and a refresh
            // happens; giving up starts once three earlier responses exist.
            retryCount(response) > 2 -> {
                logger.error("AUTH", "Already 2 retries failed!")
                null
            }
            else -> createSignedRequest(response)
        }
    }

    /**
     * priorResponse links each response to the one that led to its retry, so walking the chain
     * counts the earlier attempts.
     */
    private fun retryCount(response: Response): Int {
        var count = 0
        var innerResponse = response.priorResponse
        while (innerResponse != null) {
            count++
            innerResponse = innerResponse.priorResponse
        }
        return count
    }

    private fun createSignedRequest(response: Response): Request? = try {
        logger.info("AUTH", "Refreshing the OAuth tokens...")
        // A null result from refreshToken skips signing and returns null, so no retry is made.
        authenticationRepository.refreshToken()?.let { freshTokens ->
            logger.info("AUTH", "Got new OAuth tokens")
            val originalRequest = response.request
            signWithToken(originalRequest, freshTokens.accessToken)
        }
    } catch (ex: Throwable) {
        logger.error("AUTH", "Failed to re-sign request", ex)
        null
    }

    private fun signWithToken(request: Request, accessToken: String): Request =
        request.newBuilder()
            .header("Authorization", "Bearer $accessToken")
            .build()
}
