/*
 * Turns fetch outcomes into app effects. Success is forwarded to the supplied callback, while
 * failures show an error anchored on the given view. Each outcome is logged under the
 * REMOTE_CONFIG tag.
 */
package com.telvarel.remoteconfig

import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.telvarel.R
import com.telvarel.common.presentation.displayConnectionError
import com.telvarel.common.presentation.displayError
import com.telvarel.util.getLogger

class RemoteConfigListener(
        private val activity: AppCompatActivity,
        private val successListener: RemoteConfigSuccessListener,
        private val view: View
) {
    private val logger = getLogger(this)

    fun onRemoteConfigSuccess(remoteConfig: RemoteConfig) {
        successListener.onRemoteConfigSuccess(remoteConfig)
        logger.info(LOG, "Remote config success")
    }

    fun onRemoteConfigFailure(message: String) {
        // Users always see the generic string resource; the detail message only reaches the log.
        activity.displayError(view, R.string.remote_config_error)
        logger.error(LOG, "Remote config failure. $message")
    }

    fun onRemoteConfigConnectionIssue() {
        activity.displayConnectionError(view)
        logger.warn(LOG, "Remote config connection issue")
    }
}

private const val LOG = "REMOTE_CONFIG"
