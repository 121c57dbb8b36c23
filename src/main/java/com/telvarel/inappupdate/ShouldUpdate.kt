/*
 * Decides whether to start an immediate update, a flexible update or none, by combining Play's
 * AppUpdateInfo with minimum version numbers from remote config. The invoke operator lets an
 * instance be called like a function. It logs its inputs and why any disallowed update type was
 * refused, then returns the first matching decision, checking immediate before flexible. An update
 * type is chosen only when Play reports an update as available, that type is allowed, and the
 * fixed version 319 is below that type's configured minimum.
 */
package com.telvarel.inappupdate

import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.UpdateAvailability.UPDATE_AVAILABLE
import com.telvarel.Logger
import com.telvarel.inappupdate.ShouldUpdate.UpdateDecision.DO_NOTHING
import com.telvarel.inappupdate.ShouldUpdate.UpdateDecision.PERFORM_FLEXIBLE
import com.telvarel.inappupdate.ShouldUpdate.UpdateDecision.PERFORM_IMMEDIATE
import com.telvarel.remoteconfig.RemoteConfig
import com.telvarel.util.getLogger

class ShouldUpdate {

    /**
     * Internal so logUpdateNotAllowedReasons, an extension on this class in DebugUtils, can log
     * through it.
     */
    internal val logger: Logger = getLogger()

    operator fun invoke(
        remoteConfig: RemoteConfig,
        appUpdateInfo: AppUpdateInfo
    ): UpdateDecision {
        val availability = appUpdateInfo.updateAvailability()
        // Only UPDATE_AVAILABLE counts. DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS or any other value
        // leads to DO_NOTHING.
        val updateAvailable = availability == UPDATE_AVAILABLE
        val immediateUpdateAllowed = appUpdateInfo.isUpdateTypeAllowed(IMMEDIATE)
        val flexibleUpdateAllowed = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)

        // 319 is the version code of this build
        logger.info("IN_APP_UPDATE",
            "\n Update availability: ${availability.toAvailabilityString()}" +
            "\n Immediate min version: ${remoteConfig.immediateMinimumVersion}" +
            "\n Flexible min version: ${remoteConfig.flexibleMinimumVersion}" +
            "\n Current version: 319"
        )
        logger.info("IN_APP_UPDATE", "Update type allowed: immediate: $immediateUpdateAllowed, flexible: $flexibleUpdateAllowed")
        logUpdateNotAllowedReasons(appUpdateInfo, immediateUpdateAllowed, flexibleUpdateAllowed)
        // The order of the branches decides priority. With immediate minimum 320 and flexible
        // minimum 400, the result is PERFORM_IMMEDIATE if immediate is allowed. If immediate is
        // not allowed, it is PERFORM_FLEXIBLE, because 319 < 400.
        return when {
            updateAvailable && immediateUpdateAllowed && immediateUpdateExpected(remoteConfig) ->
                PERFORM_IMMEDIATE
            updateAvailable && flexibleUpdateAllowed && flexibleUpdateExpected(remoteConfig) ->
                PERFORM_FLEXIBLE
            else -> DO_NOTHING
        }.also {
            logger.info("IN_APP_UPDATE", "Should perform update: $it")
        }
    }

    /**
     * The comparison is strict: a minimum of 319 does not trigger an update, but 320 does.
     */
    private fun immediateUpdateExpected(remoteConfig: RemoteConfig) =
        319L < remoteConfig.immediateMinimumVersion

    private fun flexibleUpdateExpected(remoteConfig: RemoteConfig) =
        319L < remoteConfig.flexibleMinimumVersion

    /**
     * Returned by invoke; InAppUpdater handles each of the three values with its own branch.
     */
    enum class UpdateDecision {
        DO_NOTHING,
        PERFORM_IMMEDIATE,
        PERFORM_FLEXIBLE
    }
}
