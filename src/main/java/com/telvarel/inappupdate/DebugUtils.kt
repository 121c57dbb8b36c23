/*
 * Turns Play Core's integer update codes into readable names for log lines, and logs why each
 * disallowed update type was refused. Each converter maps the constants it knows to their names
 * and falls back to "UNKNOWN" for any other value, so an unexpected code still produces a log line
 * instead of an error. logUpdateNotAllowedReasons is an extension on ShouldUpdate so it can write
 * through that class's logger. It asks AppUpdateInfo for the failed preconditions of each update
 * type whose allowed flag is false, and formats them with toUpdatePreconditionString.
 */
package com.telvarel.inappupdate

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType.FLEXIBLE
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.InstallStatus.CANCELED
import com.google.android.play.core.install.model.InstallStatus.DOWNLOADED
import com.google.android.play.core.install.model.InstallStatus.DOWNLOADING
import com.google.android.play.core.install.model.InstallStatus.FAILED
import com.google.android.play.core.install.model.InstallStatus.INSTALLED
import com.google.android.play.core.install.model.InstallStatus.INSTALLING
import com.google.android.play.core.install.model.InstallStatus.PENDING
import com.google.android.play.core.install.model.UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
import com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE
import com.google.android.play.core.install.model.UpdateAvailability.UPDATE_NOT_AVAILABLE

/**
 * Any Int that matches neither AppUpdateType constant yields "UNKNOWN", so callers can pass raw
 * values without checking them first.
 */
internal fun Int.toUpdateTypeString() : String {
    return when (this) {
        IMMEDIATE -> "IMMEDIATE"
        FLEXIBLE -> "FLEXIBLE"
        else -> "UNKNOWN"
    }
}

internal fun Int.toAvailabilityString() = when (this) {
    UPDATE_NOT_AVAILABLE -> "UPDATE_NOT_AVAILABLE"
    UPDATE_AVAILABLE -> "UPDATE_AVAILABLE"
    DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS -> "DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS"
    else -> "UNKNOWN"
}

/**
 * Builds a single string that starts with "Reasons:" and adds one " \n\t"-prefixed name per code,
 * in the set's iteration order. An empty set returns just "Reasons:". For example, a set iterating
 * 3 then 5 gives "Reasons: \n\tINSUFFICIENT_STORAGE \n\tAPP_VERSION_FRESH".
 */
internal fun Set<Int>.toUpdatePreconditionString() : String {
    var reasonsString = "Reasons:"
    for (reason: Int in this) {
        // Failed update precondition codes reported by Play Core
        reasonsString += " \n\t" + when (reason) {
            1 -> "CANNOT_DISPLAY"
            2 -> "NEED_STORE_TO_PROCEED"
            3 -> "INSUFFICIENT_STORAGE"
            4 -> "DEVICE_STATUS"
            5 -> "APP_VERSION_FRESH"
            else -> "UNKNOWN"
        }
    }
    return reasonsString
}

internal fun Int.toStatusString(): String = when (this) {
    PENDING -> "PENDING"
    DOWNLOADING -> "DOWNLOADING"
    INSTALLING -> "INSTALLING"
    INSTALLED -> "INSTALLED"
    FAILED -> "FAILED"
    CANCELED -> "CANCELED"
    DOWNLOADED -> "DOWNLOADED"
    else -> "UNKNOWN"
}

/**
 * The two flags are checked independently, so zero, one or two lines are logged. A query for
 * failed preconditions is made only for a type whose flag is false.
 */
internal fun ShouldUpdate.logUpdateNotAllowedReasons(
    appUpdateInfo: AppUpdateInfo,
    immediateUpdateTypeAllowed: Boolean,
    flexibleUpdateTypeAllowed: Boolean) {
    if (!immediateUpdateTypeAllowed) {
        val immediatePreconditions = appUpdateInfo.getFailedUpdatePreconditions(AppUpdateOptions.newBuilder(IMMEDIATE).build())
        logger.info("IN_APP_UPDATE", "Immediate update not allowed: " + immediatePreconditions.toUpdatePreconditionString())
    }
    if (!flexibleUpdateTypeAllowed) {
        val flexiblePreconditions = appUpdateInfo.getFailedUpdatePreconditions(AppUpdateOptions.newBuilder(FLEXIBLE).build())
        logger.info("IN_APP_UPDATE", "Flexible update not allowed: " + flexiblePreconditions.toUpdatePreconditionString())
    }
}
