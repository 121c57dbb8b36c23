/*
 * Adds a JSON Accept header and the shared user agent to every outgoing request before passing it
 * down the chain.
 */
package com.telvarel.connection.data

import com.telvarel.TransferTile
import javax.inject.Inject
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

val USER_AGENT: String = TransferTile.AGENT_TELVAREL

class ApiHeadersInterceptor @Inject constructor(
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder: Request.Builder = chain.request().newBuilder()
        // addHeader appends, so a same-named header already on the request is kept too.
        requestBuilder.addHeader("Accept", "application/json")
        requestBuilder.addHeader("User-Agent", USER_AGENT)
        return chain.proceed(requestBuilder.build())
    }

}
