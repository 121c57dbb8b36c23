/*
 * Checks a whole string against Android's Patterns.EMAIL_ADDRESS, so surrounding spaces fail.
 */
package com.telvarel.common.domain

import android.util.Patterns

fun isValidEmailAddress(email: String): Boolean =
    Patterns.EMAIL_ADDRESS.matcher(email).matches()
