package com.telvarel.account.domain

const val ACCOUNT_LOG = "ACCOUNT"

private const val PROFILE_EMOJI = "\uD83D\uDC64"

private const val UNKNOWN = "-"

/**
 * Placeholder profile whose name fields both read "-", used when no real profile is known.
 */
val UNKNOWN_PROFILE = Profile(UNKNOWN, UNKNOWN)
