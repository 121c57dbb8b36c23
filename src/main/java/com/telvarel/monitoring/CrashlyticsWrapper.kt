/*
 * Thin helpers that forward messages and exceptions to Firebase Crashlytics, some also emitting an
 * analytics event or a local warning.
 */
package com.telvarel.monitoring

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.telvarel.Logger
import com.telvarel.analytics.Analytics

fun remoteLog(message: String = "-") = FirebaseCrashlytics.getInstance().log(message)
fun remoteLog(exception: Exception) = FirebaseCrashlytics.getInstance().recordException(exception)

/**
 * Records a synthetic exception named after the event, so the business failure shows up as a
 * non-fatal report.
 */
fun remoteLogBusinessException(eventName: String, message: String) {
    Analytics.logEvent(eventName)
    remoteLog(Exception("$eventName - $message"))
}

fun remoteLog(message: String, exception: Exception) {
    remoteLog(message)
    remoteLog(exception)
}

fun logAndGetMessage(logger: Logger, prefix: String? = "", message: String): String {
    logger.warn(prefix, message)

    return message
}
