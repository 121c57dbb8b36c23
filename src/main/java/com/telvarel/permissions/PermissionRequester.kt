/*
 * Drives a two-step runtime permission flow: first location, plus external-storage write up to
 * Android 11, then background location in a separate request. requestPermissionsIfNeeded checks
 * the current grants and starts whichever request is due. The activity must forward its permission
 * callback to onRequestPermissionsResult. That method starts the background request after a full
 * initial grant. A stored boolean setting records a background denial so later checks stop asking,
 * and request codes 1 and 2 tie each callback to its step.
 */
package com.telvarel.permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import com.telvarel.Logger
import com.telvarel.permissions.PermissionImpact.NEXT
import com.telvarel.permissions.PermissionImpact.OK
import com.telvarel.permissions.PermissionImpact.QUIT
import com.telvarel.settings.BooleanSetting
import com.telvarel.settings.data.SettingsRepository
import kotlin.math.min

object PermissionRequester {

    private val logger = Logger.getLogger(PermissionRequester::class.java)

    private const val INITIAL_PERMISSION_REQUEST = 1
    private const val BACKGROUND_LOCATION_PERMISSION_REQUEST = 2

    // Up to Android 11 (R), "write storage" permission is requested along with location permission
    private val initialPermissionsBeforeAndroid11 = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.ACCESS_FINE_LOCATION
    )

    // Above Android 11 (R), only location permission is requested
    private val initialPermissionsAfterAndroid11 = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION)

    /**
     * Chosen once when the object is initialised; on API 30 itself the storage permission is still
     * included, since the test is strictly greater than R.
     */
    private val initialPermissions: Array<String> =
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) initialPermissionsAfterAndroid11
        else initialPermissionsBeforeAndroid11

    /**
     * Background location is kept out of initialPermissions so it can be asked for separately;
     * this full list only drives the all-granted check.
     */
    private val allPermissions: Array<String> = initialPermissions + Manifest.permission.ACCESS_BACKGROUND_LOCATION

    /**
     * Returns true when nothing is requested: every permission is held, or only background
     * location is missing and the setting says not to ask. Returns false after starting a request,
     * whose answer arrives later through onRequestPermissionsResult.
     */
    @JvmStatic
    fun Activity.requestPermissionsIfNeeded(): Boolean {
        logger.debug(PERMISSION_LOG, "Checking permissions...")

        var requestResult = true

        if (!allPermissionsGranted(this)) {

            // Initial permissions go first; background location is only asked for once they are
            // all held.
            if (someInitialPermissionsMissing(this))
                requestInitialPermissions(this)
            else {
                logger.debug(PERMISSION_LOG, "Only background location missing...")

                val askBackgroundPermission = SettingsRepository
                    .get(BooleanSetting.GPS_ASK_BACKGROUND_LOCATION_PERMISSION)

                if (askBackgroundPermission) {
                    logger.debug(PERMISSION_LOG, "Should request background location")
                    requestNextPermission(this)
                }
                else {
                    logger.debug(PERMISSION_LOG, "Should NOT request background location")

                    // The early return skips setting requestResult to false, so the caller
                    // proceeds without background location.
                    return true
                }
            }

            requestResult = false
        }
        return requestResult
    }

    /**
     * True as soon as any initial permission is not granted; background location is ignored here.
     */
    private fun someInitialPermissionsMissing(context: Context): Boolean {
        val missingPermission = initialPermissions
            .map {
                ActivityCompat.checkSelfPermission(context, it)
            }
            .any {
                it != PackageManager.PERMISSION_GRANTED
            }

        logger.debug(PERMISSION_LOG, "Some permissions missing: $missingPermission")

        return missingPermission
    }

    private fun allPermissionsGranted(context: Context): Boolean {
        val allPermissionGranted = allPermissions
            .map { ActivityCompat.checkSelfPermission(context, it) }
            .all { it == PackageManager.PERMISSION_GRANTED }

        logger.debug(PERMISSION_LOG, "All permissions granted: $allPermissionGranted")

        return allPermissionGranted
    }

    private fun requestInitialPermissions(activity: Activity) {
        logger.debug(PERMISSION_LOG, "Requesting permissions...")

        ActivityCompat.requestPermissions(
            activity,
            initialPermissions,
            INITIAL_PERMISSION_REQUEST
        )
    }

    private fun requestNextPermission(activity: Activity) {
        logger.debug(PERMISSION_LOG, "Requesting background location permission...")

        ActivityCompat.requestPermissions(
            activity,
            arrayOf(Manifest.permission.ACCESS_BACKGROUND_LOCATION),
            BACKGROUND_LOCATION_PERMISSION_REQUEST
        )
    }

    @JvmStatic
    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ): PermissionImpact {
        logger.debug(PERMISSION_LOG, "On permission result...")

        // Bounded by the shorter array so the log loop cannot index past either one if their sizes
        // differ.
        val nbResult = min(grantResults.size, permissions.size)

        for (i in 0 until nbResult) {
            val result = grantResults[i]
            val permission = permissions[i]

            logger.debug(PERMISSION_LOG, "\t$permission -> ${if (result == PackageManager.PERMISSION_GRANTED) "GRANTED" else "DENIED"}")
        }

        return when(requestCode) {

            INITIAL_PERMISSION_REQUEST -> {
                // The size check treats a cancelled request, which yields empty arrays, as a
                // denial; without it, all() on an empty array would return true.
                val allInitialPermissionsGranted = grantResults.size == initialPermissions.size
                        && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

                if (allInitialPermissionsGranted) {
                    // Starts the background request right away, so NEXT means another system
                    // dialog is on its way.
                    requestNextPermission(activity)
                    NEXT
                }
                else {
                    logger.debug(PERMISSION_LOG, "Not all initial permissions granted")

                    QUIT
                }
            }

            BACKGROUND_LOCATION_PERMISSION_REQUEST -> {
                // Only the background location permission is part of this request
                val allPermissionsGranted = grantResults.isNotEmpty()
                        && grantResults.all { it == PackageManager.PERMISSION_GRANTED }

                if (allPermissionsGranted) {
                    logger.debug(PERMISSION_LOG, "Seems all permissions have been granted")
                }
                else {
                    logger.debug(PERMISSION_LOG, "Seems background location has been denied")
                    // Storing false makes later requestPermissionsIfNeeded calls return true
                    // without asking again.
                    SettingsRepository.set(BooleanSetting.GPS_ASK_BACKGROUND_LOCATION_PERMISSION, false)
                }
                OK
            }

            else -> {
                // Any other code, for example CAMERA_PERMISSION_REQUEST if forwarded here, is only
                // logged and reported as OK.
                logger.warn(PERMISSION_LOG, "Other permission request result. Request: $requestCode")
                OK
            }
        }
    }
}
