/*
 * Models a user profile, printed as an emoji, both names and <email>; missing values, including a
 * defaulted email, show as "-".
 */
package com.telvarel.account.domain

const val ACCOUNT_LOG = "ACCOUNT"

private const val PROFILE_EMOJI = "\uD83D\uDC64"

private const val UNKNOWN = "-"

data class Profile(val firstName: String, val lastName: String, val email: String = UNKNOWN) {
    override fun toString() = "$PROFILE_EMOJI $firstName $lastName <$email>"
}

val UNKNOWN_PROFILE = Profile(UNKNOWN, UNKNOWN)
