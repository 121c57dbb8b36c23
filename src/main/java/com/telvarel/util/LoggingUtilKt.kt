package com.telvarel.util

import com.telvarel.Logger

/**
 * The tag is the runtime class's simple name, which is empty for anonymous classes.
 */
fun Any.getLogger(): Logger = Logger.getLogger(this::class.java.simpleName)

/** Logger of [owner], for callers that pass the instance explicitly. */
@JvmName("getLoggerOf")
fun getLogger(owner: Any): Logger = owner.getLogger()
