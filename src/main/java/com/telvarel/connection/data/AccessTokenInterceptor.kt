/*
 * Attaches the stored OAuth2 access token as a bearer Authorization header to every request
 * passing through this OkHttp interceptor, reading it from the repository on each call.
 */
package com.telvarel.connection.data

import com.telvarel.Logger
import com.telvarel.util.getLogger
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AccessTokenInterceptor @Inject constructor(
    private val authenticationRepository: AuthenticationRepository
) : Interceptor {

    private val logger: Logger = getLogger(this)

    private fun readAccessToken(): String? {
        return authenticationRepository.readSync()?.accessToken
    }

    /**
     * The token read blocks the network thread until storage answers.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        val accessToken = readAccessToken()
        logger.debug("FRAMEWORK", "Adding to headers: Authorization")

        val requestBuilder: Request.Builder = chain.request().newBuilder()
        // Removing first leaves exactly one Authorization header even if the request already had
        // one.
        requestBuilder.removeHeader("Authorization")
        requestBuilder.addHeader("Authorization", "Bearer $accessToken")
        return chain.proceed(requestBuilder.build())
    }

}
