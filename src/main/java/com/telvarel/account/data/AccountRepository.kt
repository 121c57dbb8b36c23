package com.telvarel.account.data

/**
 * Encodes a flag as an integer for the API: true gives 1, false gives 0.
 */
fun Boolean.toApi() = if (this) 1 else 0
