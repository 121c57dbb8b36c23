/*
 * Fetches and activates Firebase Remote Config for an activity, maps the active values into a
 * RemoteConfig and routes the outcome to a RemoteConfigListener. On success the mapped config is
 * first stored in the handler's remoteConfig field and then passed on. IO and client exceptions
 * count as connection issues. Any other failure counts as a configuration failure. Results are
 * delivered through a completion callback scoped to the activity, so fetch returns before any
 * outcome is known.
 */
package com.telvarel.remoteconfig

import android.view.View

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigClientException
import com.google.firebase.remoteconfig.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import com.telvarel.util.getLogger

import java.io.IOException

class RemoteConfigHandler {

    /**
     * Assigned only in the success branch of fetch, so reading it before a fetch succeeds throws
     * UninitializedPropertyAccessException.
     */
    lateinit var remoteConfig: RemoteConfig
    private val logger = getLogger(this)

    fun fetch(
            activity: AppCompatActivity,
            view: View,
            successListener: RemoteConfigSuccessListener = DefaultRemoteConfigSuccessListener): Unit {
        logger.debug(LOG, "Initializing...")

        val listener = RemoteConfigListener(activity, successListener, view)
        val remoteConfig = Firebase.remoteConfig
        val configSettings = remoteConfigSettings {
            // Within 3600 seconds of the last fetch, Firebase serves cached values instead of
            // contacting the server.
            minimumFetchIntervalInSeconds = 3600
        }
        remoteConfig.setConfigSettingsAsync(configSettings)
        remoteConfig.fetchAndActivate()
                .addOnCompleteListener(activity) { task ->
                    if (task.isSuccessful) {
                        // True when this call activated newly fetched values, false when the
                        // active values were already current.
                        val updated = task.result
                        logger.info(LOG, "Config params updated: $updated")
                        // The field is assigned before the listener runs, so callbacks can read it
                        // from the handler.
                        remoteConfig.toDomain().let {
                            this.remoteConfig = it
                            listener.onRemoteConfigSuccess(this.remoteConfig)
                            logger.info(LOG, "Fetched remote config: ${this.remoteConfig}")
                        }
                    } else if (task.exception is IOException || task.exception is FirebaseRemoteConfigClientException) {
                        // Treated as a connectivity problem rather than a configuration failure
                        logger.warn(LOG, "IO exception: ${task.exception}")
                        listener.onRemoteConfigConnectionIssue()
                    } else {
                        logger.error(LOG, "Config params update failed")
                        listener.onRemoteConfigFailure("Config params update failed")
                    }
                }
                // The complete listener above has told the failure already: this one only logs it.
                .addOnFailureListener { e ->
                    val message = "Config params update failed. $e"
                    logger.error(LOG, message)
                }
    }

    /**
     * Keys absent from both server and defaults come back as Firebase's static defaults: 0, an
     * empty string or false. The client id is narrowed with toInt, which keeps the low 32 bits, so
     * 4294967297 becomes 1.
     */
    private fun FirebaseRemoteConfig.toDomain(): RemoteConfig {
        return RemoteConfig(
                getLong("immediateMinimumVersionAndroid"),
                getLong("flexibleMinimumVersionAndroid"),
                getLong("apiClientId").toInt(),
                getString("apiClientSecret"),
                getBoolean("showWhymprOffer")
        )
    }
}

private const val LOG = "REMOTE_CONFIG"
