/*
 * Holds a social signup request, where only sourceToken has no default.
 */
package com.telvarel.connection.signup.data

data class SocialSignupUserInput(
    val source: String = "facebook",
    val sourceToken: String,
    val platform: String = "android",
    val newsletter: Boolean = false
)
