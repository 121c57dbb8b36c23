/*
 * Sends a social signup through the Retrofit datasource and turns every outcome into an ApiResult
 * of OAuth tokens. Non-2xx responses and HttpException both go to the inherited
 * handleHttpStatusCode with the status code and the error body text. IOException becomes a
 * connection failure, and any other throwable becomes a generic failure.
 */
package com.telvarel.connection.signup.data

import com.telvarel.account.data.toApi
import com.telvarel.connection.data.OauthTokens
import com.ixvabex.foundations.data.ApiRepository
import com.ixvabex.foundations.data.ApiResult
import java.io.IOException
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

class SocialSignupRepository @Inject constructor(
    private val socialSignupApiDatasource: SocialSignupApiDatasource,
) : ApiRepository() {

    /**
     * Never throws but for cancellation: every other outcome, including exceptions, is mapped to
     * an ApiResult.
     */
    suspend fun create(input: SocialSignupUserInput): ApiResult<OauthTokens?> = try {
        logger.i("Calling the API...")
        // The network call runs on the IO dispatcher, and toApi converts the Boolean newsletter
        // flag to the Int that the form field expects.
        val response = withContext(Dispatchers.IO) {
            socialSignupApiDatasource.post(input.source, input.sourceToken, input.platform, input.newsletter.toApi())
        }
        if (response.isSuccessful) {
            // A successful response may have no body, so Success can hold null tokens.
            ApiResult.Success(response.body())
        } else {
            val code = response.code()
            // A missing error body is passed on as an empty message.
            val message = response.errorBody()?.string() ?: ""
            logger.w("Error on safe API call.\n\tCode: $code.\n\tMessage: $message")
            handleHttpStatusCode(code, message)
        }
    } catch (throwable: Throwable) {
        logger.w("Error on safe API call: $throwable")
        // Cancellation is rethrown so that the coroutine's cancellation still propagates.
        when (throwable) {
            is CancellationException -> throw throwable
            is HttpException -> {
                val code = throwable.code()
                val message = throwable.response()?.errorBody()?.string()
                // Only the first 800 characters of the error body are logged. The full text still
                // goes to handleHttpStatusCode, and it may be null here.
                val log = "Code $code. ${message?.take(800)}"
                logger.w(log)
                handleHttpStatusCode(code, message)
            }
            is IOException -> {
                logger.d("Connection Error")
                ApiResult.ConnectionFailure(throwable.message ?: "Connection error")
            }
            else -> {
                logger.e("Error while calling the IPH API: ${throwable.stackTraceToString()}")
                ApiResult.GenericFailure(throwable.message ?: "Unknown error")
            }
        }
    }
}
