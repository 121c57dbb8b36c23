/*
 * Turns free-text event names into Firebase event names and logs them, optionally echoing the raw
 * name into the crash report log.
 */
package com.telvarel.analytics

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.telvarel.Logger
import com.telvarel.TelvarelApplication
import com.telvarel.monitoring.remoteLog

/**
 * The usage events of the app, sent to Firebase Analytics.
 */
object Analytics {
    private val logger = Logger.getLogger(Analytics::class.java)

    /** Firebase takes event names of at most 40 letters, digits and underscores. */
    private const val MAX_NAME_LENGTH = 40

    /**
     * Logs the event under its name made fit for Firebase ("Tap on Trace Start" becomes
     * "Tap_on_Trace_Start"). With alsoInCrashReports the event also goes into the log of the next
     * crash report, for the long operations that it starts.
     */
    @JvmStatic
    @JvmOverloads
    fun logEvent(eventName: String, alsoInCrashReports: Boolean = false) {
        val name = firebaseName(eventName)
        logger.debug("ANALYTICS", "$eventName -> $name")
        // Each event is sent with an empty parameter bundle, so only its name is recorded.
        FirebaseAnalytics.getInstance(TelvarelApplication.getAppContext()!!).logEvent(name, Bundle())
        if (alsoInCrashReports) {
            remoteLog(eventName)
        }
    }

    /**
     * Example: "  Open POI trash!" becomes "_Open_POI_trash_" and then "Open_POI_trash"; trimEnd
     * drops an underscore left where the cut at 40 characters falls.
     */
    private fun firebaseName(eventName: String): String =
        eventName.replace(Regex("[^A-Za-z0-9]+"), "_").trim('_').take(MAX_NAME_LENGTH).trimEnd('_')
}
