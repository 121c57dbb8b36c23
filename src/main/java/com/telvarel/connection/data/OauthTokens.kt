/*
 * Moshi maps the token endpoint's snake_case JSON fields onto these properties.
 */
package com.telvarel.connection.data

import com.squareup.moshi.Json

data class OauthTokens(
    @Json(name = "access_token") val accessToken: String,
    @Json(name = "expires_in") val expiration: Long,
    @Json(name = "refresh_token") val refreshToken: String
)
