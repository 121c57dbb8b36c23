package com.ixvabex.foundations.data

import com.ixvabex.foundations.Logger
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException
import retrofit2.Response

/**
 * Base class for repositories that call an API through Retrofit and map the outcome to [ApiResult].
 */
public abstract class ApiRepository(val logger: Logger = Logger("API")) {

    /**
     * The try/catch safety wrapper. It should NOT be used for anything else but to encapsulate
     * the communication with the APIs.
     *
     * The default catch-all is [ApiResult.GenericFailure]
     */
    public suspend inline fun <T> safeApiCall(crossinline apiCall: suspend () -> Response<T>): ApiResult<T?> {
        return try {
            logger.i("Calling the API...")
            // Only the call runs on the IO dispatcher; the checks below it run on the caller's
            // context.
            val response = withContext(Dispatchers.IO) { apiCall() }
            if (response.isSuccessful) {
                // A successful response may still carry a null body, so Success can hold null (for
                // example on 204).
                ApiResult.Success(response.body())
            } else {
                val errorCode = response.code()
                // A missing error body becomes an empty string, so the 403 result gets "" here
                // rather than null.
                val errorResponse = response.errorBody()?.string().orEmpty()
                logger.w("Error on safe API call.\n\tCode: $errorCode.\n\tMessage: $errorResponse")
                handleHttpStatusCode(errorCode, errorResponse)
            }
        } catch (throwable: Throwable) {
            logger.w("Error on safe API call: $throwable")
            // Cancellation exceptions are Throwables too, so they are caught here and rethrown
            // so the calling coroutine is cancelled.
            when (throwable) {
                is CancellationException -> throw throwable
                is HttpException -> {
                    val errorCode = throwable.code()
                    // Unlike the non-2xx path above, a missing error body stays null here.
                    val errorResponse = throwable.response()?.errorBody()?.string()
                    // Only the first 800 characters of the error body are logged
                    logger.w("Code $errorCode. ${errorResponse?.take(800)}")
                    handleHttpStatusCode(errorCode, errorResponse)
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

    /**
     * Only 400, 401, 403, 422 and 503 map to their own results; any other code, for example 500,
     * becomes a GenericFailure whose message holds the code.
     */
    fun handleHttpStatusCode(
        errorCode: Int,
        errorResponse: String?
    ): ApiResult.Failure = when (errorCode) {
        400 -> ApiResult.Http400
        401 -> ApiResult.Http401
        403 -> ApiResult.Http403(errorResponse)
        422 -> ApiResult.Http422
        503 -> ApiResult.Http503
        else -> {
            "Error while calling the IPH API. Code: $errorCode".also {
                logger.e(it)
            }.let {
                ApiResult.GenericFailure(it)
            }
        }
    }
}
