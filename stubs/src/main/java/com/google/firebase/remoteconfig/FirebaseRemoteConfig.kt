/*
 * Stand-in for Firebase Remote Config, which the package registry does not serve: only the members
 * that RemoteConfigHandler calls. A fetch asks the Remote Config server at the address that
 * com.telvarel.Serveurs gives (telvarel.servers: the stand-in server of the start and the tests)
 * and activates the values it answers; as on a device, the activated values and the time of the
 * last fetch are kept in the app's preferences. With no telvarel.servers no server is contacted: a
 * fetch activates no value and, the app setting no in-app defaults, the getters answer Firebase's
 * static defaults (0, "", false).
 */
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import com.google.firebase.FirebaseException
import com.google.firebase.FirebaseOptions
import com.telvarel.Serveurs
import com.telvarel.TelvarelApplication
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import org.json.JSONObject

class FirebaseRemoteConfig private constructor() {
    private var settings = FirebaseRemoteConfigSettings.Builder().build()

    private val context: Context
        get() = TelvarelApplication.getInstance()

    private val preferences
        get() = context.getSharedPreferences("frc_firebase_settings", Context.MODE_PRIVATE)

    fun setConfigSettingsAsync(configSettings: FirebaseRemoteConfigSettings): Task<Void> {
        settings = configSettings
        return Tasks.forResult(null)
    }

    /**
     * Within the minimum fetch interval of the last fetch, the activated values stay and the
     * answer is false; otherwise the fetched values (none without a server) become the activated
     * values, and the answer tells whether they changed. The server is asked on a worker thread.
     */
    fun fetchAndActivate(): Task<Boolean> {
        val last = preferences.getLong(LAST_FETCH, -1)
        if (last >= 0 && System.currentTimeMillis() - last < settings.minimumFetchIntervalInSeconds * 1000) {
            return Tasks.forResult(false)
        }
        // Unlike the SDK, which fails the task with FirebaseRemoteConfigClientException when it
        // reaches no server and keeps the activated values, this succeeds: earlier activated
        // values are dropped and the fetch time is stored, so fetches within the interval then
        // answer false.
        if (System.getProperty(Serveurs.PROPRIETE) == null) return Tasks.forResult(activate(JSONObject()))
        return Tasks.call(Dispatchers.IO.asExecutor()) {
            try {
                activate(fetch())
            } catch (e: IOException) {
                throw FirebaseRemoteConfigClientException("The fetch could not reach the server: $e")
            }
        }
    }

    /** Sends the app's project and id to the server; its answer's entries are the values. */
    private fun fetch(): JSONObject {
        val options = FirebaseOptions.fromResource(context)!!
        val url = "https://firebaseremoteconfig.googleapis.com/v1/projects/${options.gcmSenderId}" +
                "/namespaces/firebase:fetch?key=${options.apiKey}"
        val connection = URL(Serveurs.adresse(url)).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        val body = JSONObject().put("appId", options.applicationId).put("packageName", context.packageName)
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
            // A refusal fails the task with this plain FirebaseException, and the client exception
            // below extends FirebaseException directly; the SDK's fetch errors are
            // FirebaseRemoteConfigException types, such as FirebaseRemoteConfigServerException.
            throw FirebaseException("The server refused the fetch: HTTP ${connection.responseCode}")
        }
        val answer = JSONObject(connection.inputStream.use { it.readBytes().decodeToString() })
        return answer.optJSONObject("entries") ?: JSONObject()
    }

    private fun activate(fetched: JSONObject): Boolean {
        val changed = preferences.getString(ACTIVATED, "{}") != fetched.toString()
        preferences.edit().putString(ACTIVATED, fetched.toString())
                .putLong(LAST_FETCH, System.currentTimeMillis()).apply()
        return changed
    }

    private fun value(key: String): Any? = JSONObject(preferences.getString(ACTIVATED, "{}")!!).opt(key)

    fun getLong(key: String): Long = value(key).let { if (it is Number) it.toLong() else it?.toString()?.toLongOrNull() ?: 0L }

    fun getString(key: String): String = value(key)?.toString() ?: ""

    fun getBoolean(key: String): Boolean = value(key)?.toString()?.lowercase() in TRUE_VALUES

    companion object {
        private const val ACTIVATED = "activated"
        private const val LAST_FETCH = "last_fetch_time_in_millis"
        private val TRUE_VALUES = setOf("1", "true", "t", "yes", "y", "on")
        private val instance = FirebaseRemoteConfig()

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = instance
    }
}

val Firebase.remoteConfig: FirebaseRemoteConfig
    get() = FirebaseRemoteConfig.getInstance()

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        /** Firebase's default: twelve hours. */
        var minimumFetchIntervalInSeconds: Long = 12 * 3600L

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}

/** A fetch that the client itself refused or could not complete, such as a network failure. */
class FirebaseRemoteConfigClientException(message: String) : FirebaseException(message)
