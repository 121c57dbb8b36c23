/*
 * Models the outcome of an API call as either Success, which carries a value, or one of several
 * Failure kinds: HTTP 400, 401, 403, 422, 503, connection or generic. Callers chain onSuccess and
 * onFailure, and each runs its callback only on the matching branch and returns the same instance.
 * map transforms only success values, and toResult converts to Kotlin's Result, where every
 * failure becomes an Exception with a message.
 */
package com.ixvabex.foundations.data

sealed class ApiResult<out T> {
    /**
     * Only Success overrides this to true, so isFailure is true for every Failure subtype.
     */
    open val isSuccess = false
    val isFailure: Boolean
        get() = !isSuccess

    data class Success<T>(val value: T): ApiResult<T>() {
        override val isSuccess: Boolean = true

        /**
         * Returning this allows chains such as result.onSuccess { }.onFailure { }.
         */
        override fun onSuccess(onSuccessAction: (response: T) -> Unit): ApiResult<T> {
            onSuccessAction.invoke(value)
            return this
        }

        override fun onFailure(onFailureAction: () -> Unit): ApiResult<T> = this

        override fun toResult(): Result<T> = Result.success(value)

        override fun <R> map(transform: (T) -> R): ApiResult<R> = Success(transform(value))
    }

    /**
     * Because T is covariant, extending ApiResult<Nothing> lets a Failure stand in for ApiResult
     * of any type.
     */
    sealed class Failure: ApiResult<Nothing>() {
        override fun onSuccess(onSuccessAction: (response: Nothing) -> Unit): ApiResult<Nothing> = this

        override fun onFailure(onFailureAction: () -> Unit): ApiResult<Nothing> {
            onFailureAction.invoke()
            return this
        }

        /**
         * There is no value to transform, so the same failure instance is passed through.
         */
        override fun <R> map(transform: (Nothing) -> R): ApiResult<R>  = this
    }

    data object Http400: Failure() {
        override fun toResult(): Result<Nothing> = Result.failure(Exception("API call - Error 400"))
    }

    data object Http401: Failure() {
        override fun toResult(): Result<Nothing> = Result.failure(Exception("API call - Error 401"))
    }

    /**
     * When apiErrorCode is null, the message ends with "API code: null".
     */
    data class Http403(val apiErrorCode: String?): Failure() {
        override fun toResult(): Result<Nothing> =
            Result.failure(Exception("API call - Error 403. API code: $apiErrorCode"))
    }

    data object Http422: Failure() {
        override fun toResult(): Result<Nothing> = Result.failure(Exception("API call - Error 422"))
    }

    data object Http503: Failure() {
        override fun toResult(): Result<Nothing> = Result.failure(Exception("API call - Error 503"))
    }

    data class ConnectionFailure(val message: String = "API call - Connection error"): Failure() {
        override fun toResult(): Result<Nothing> = Result.failure(Exception(message))
    }

    data class GenericFailure(val message: String = "API call - Unknown error"): Failure() {
        override fun toResult(): Result<Nothing> = Result.failure(Exception(message))
    }

    abstract fun onSuccess(onSuccessAction: (response: T) -> Unit): ApiResult<T>

    abstract fun onFailure(onFailureAction: () -> Unit): ApiResult<T>

    abstract fun <R> map(transform: (T) -> R): ApiResult<R>

    abstract fun toResult(): Result<T>
}
