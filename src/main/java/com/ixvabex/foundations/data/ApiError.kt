package com.ixvabex.foundations.data

import com.squareup.moshi.Json

/**
 * The API error format returned by the API
 */
internal data class ApiError(
    @Json(name = "error") val code: String,
    @Json(name = "message") val message: String?
)
