package com.telvarel.common.data

/**
 * Byte or character cap for logged bodies.
 */
const val MAX_LOGGED_BODY_SIZE = 5000
