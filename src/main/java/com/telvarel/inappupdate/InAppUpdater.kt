/*
 * Runs the Play in-app update flow for an activity. checkForUpdateAvailability fetches
 * AppUpdateInfo, asks ShouldUpdate for a decision, and starts an immediate or flexible flow, each
 * with its own request code. For a flexible flow, an install-state listener watches progress,
 * shows an indefinite snackbar once the download finishes, and reports final statuses to
 * analytics; tapping restart unregisters it and completes the update. The host must pass the
 * flow's activity result to handleActivityResult, which repeats the check on any non-OK result.
 * appUpdateManager, remoteConfig and installStateListener are shared state that each check
 * replaces or reuses.
 */
package com.telvarel.inappupdate

import android.app.Activity
import android.app.Activity.RESULT_CANCELED
import android.app.Activity.RESULT_OK
import android.content.Context
import android.view.View
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.ActivityResult.RESULT_IN_APP_UPDATE_FAILED
import com.google.android.play.core.install.model.AppUpdateType.FLEXIBLE
import com.google.android.play.core.install.model.AppUpdateType.IMMEDIATE
import com.google.android.play.core.install.model.InstallStatus.CANCELED
import com.google.android.play.core.install.model.InstallStatus.DOWNLOADED
import com.google.android.play.core.install.model.InstallStatus.FAILED
import com.google.android.play.core.install.model.InstallStatus.INSTALLED
import com.telvarel.Logger
import com.telvarel.R
import com.telvarel.analytics.Analytics
import com.telvarel.inappupdate.ShouldUpdate.UpdateDecision.DO_NOTHING
import com.telvarel.inappupdate.ShouldUpdate.UpdateDecision.PERFORM_FLEXIBLE
import com.telvarel.inappupdate.ShouldUpdate.UpdateDecision.PERFORM_IMMEDIATE
import com.telvarel.remoteconfig.RemoteConfig
import com.telvarel.util.getLogger

/**
 * Passed to startUpdateFlowForResult for the immediate flow. It differs from the flexible code so
 * the host's result handling can tell the two flows apart.
 */
const val REQUEST_CODE_IMMEDIATE_UPDATE = 123443234

/**
 * Request code for the flexible flow; it must stay distinct from REQUEST_CODE_IMMEDIATE_UPDATE.
 */
const val REQUEST_CODE_FLEXIBLE_UPDATE = 123443235

/**
 * shouldUpdate is a constructor parameter, so a different decision object can be supplied; by
 * default a new ShouldUpdate is created.
 */
class InAppUpdater(
    private val shouldUpdate: ShouldUpdate = ShouldUpdate()
) {

    private val logger: Logger = getLogger()
    /**
     * Assigned only by startFlexibleUpdate, so it stays uninitialized until a flexible flow
     * starts; checkForUpdateAvailability tests isInitialized before unregistering it.
     */
    private lateinit var installStateListener: InstallStateUpdatedListener

    /**
     * Recreated from the activity on every check. The start methods and the snackbar action all
     * use it, so they only work after checkForUpdateAvailability has run.
     */
    private lateinit var appUpdateManager: AppUpdateManager
    /**
     * Stored so handleActivityResult can repeat the check without the caller supplying a config.
     * Reading it before any check throws UninitializedPropertyAccessException.
     */
    private lateinit var remoteConfig: RemoteConfig

    fun checkForUpdateAvailability(
        activity: Activity,
        freshlyFetchedRemoteConfig: RemoteConfig,
        parentView: View
    ) {
        logger.info("IN_APP_UPDATE", "Launching update availabiliy listener...")
        remoteConfig = freshlyFetchedRemoteConfig
        // Unregisters the previous flexible flow's listener from the old manager before that
        // manager is replaced, so the old manager no longer holds it.
        if (::appUpdateManager.isInitialized && ::installStateListener.isInitialized) {
            appUpdateManager.unregisterListener(installStateListener)
        }
        appUpdateManager = AppUpdateManagerFactory.create(activity)
        logger.info("IN_APP_UPDATE", "Checked update available")
        val appUpdateInfoTask: Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo
        // A decision is made only when the info task succeeds; this code adds no failure handling
        // for the task.
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            when(shouldUpdate(freshlyFetchedRemoteConfig, appUpdateInfo)) {
                PERFORM_IMMEDIATE -> startImmediateUpdate(appUpdateInfo, activity)
                PERFORM_FLEXIBLE -> startFlexibleUpdate(appUpdateInfo, activity, parentView)
                DO_NOTHING -> logger.info("IN_APP_UPDATE", "No update available")
            }
        }
    }

    private fun startImmediateUpdate(appUpdateInfo: AppUpdateInfo, activity: Activity) {
        logger.info("IN_APP_UPDATE", "Starting immediate update...")
        appUpdateManager.startUpdateFlowForResult(
            appUpdateInfo,
            activity,
            AppUpdateOptions.newBuilder(IMMEDIATE).build(),
            REQUEST_CODE_IMMEDIATE_UPDATE
        )
    }

    private fun startFlexibleUpdate(appUpdateInfo: AppUpdateInfo, activity: Activity, parentView: View) {
        logger.info("IN_APP_UPDATE", "Starting flexible update...")
        appUpdateManager.startUpdateFlowForResult(
            appUpdateInfo,
            activity,
            AppUpdateOptions.newBuilder(FLEXIBLE).build(),
            REQUEST_CODE_FLEXIBLE_UPDATE
        )
        // Captures activity and parentView, so the completion snackbar appears on the view that
        // was given when this flexible flow started.
        installStateListener =
            InstallStateUpdatedListener { installState: InstallState ->
                val installStatus = installState.installStatus()
                logger.info("IN_APP_UPDATE", "Install status: " + installStatus.toStatusString())
                if (installStatus == DOWNLOADED) {
                    logger.info("IN_APP_UPDATE", "Downloaded update. Showing install dialog...")
                    popupSnackbarForCompleteUpdate(activity, parentView)
                }
                // Only these three final outcomes go to analytics, as event names such as "In app
                // update -  INSTALLED", with the double space as written.
                if (installStatus == INSTALLED || installStatus == FAILED || installStatus == CANCELED) {
                    Analytics.logEvent("In app update -  " + installStatus.toStatusString())
                }
            }
        appUpdateManager.registerListener(installStateListener)
    }

    private fun popupSnackbarForCompleteUpdate(context: Context, parent: View) {
        // LENGTH_INDEFINITE keeps the prompt visible until the user acts on it, because the
        // downloaded update waits for completeUpdate to be called.
        val snackbar = Snackbar.make(
            parent,
            context.getString(R.string.inapp_update_downloaded),
            Snackbar.LENGTH_INDEFINITE
        )

        snackbar.setAction(context.getString(R.string.inapp_update_restart)) {
            logger.info("IN_APP_UPDATE", "User clicked Restart...")
            // Unregistering before completeUpdate keeps this listener from receiving the install
            // states that follow the restart request.
            appUpdateManager.unregisterListener(installStateListener)
            appUpdateManager.completeUpdate()
        }

        snackbar.show()
    }

    /**
     * The host calls this with the update flow's result code. Codes other than the three listed
     * are not logged, but any code other than RESULT_OK, including unrecognized ones, starts a new
     * check with a freshly created manager.
     */
    fun handleActivityResult(resultCode: Int, activity: Activity, parentView: View) {
        when(resultCode) {
            RESULT_OK -> logger.info("IN_APP_UPDATE", "Update flow succeeded!")
            RESULT_CANCELED -> logger.info("IN_APP_UPDATE", "Update flow canceled!")
            RESULT_IN_APP_UPDATE_FAILED -> logger.error("IN_APP_UPDATE", "Update flow failed!")
        }
        if (resultCode != Activity.RESULT_OK) {
            // If the update is cancelled or fails, you can request to start the update again.
            checkForUpdateAvailability(activity, remoteConfig, parentView)
        }
    }
}
