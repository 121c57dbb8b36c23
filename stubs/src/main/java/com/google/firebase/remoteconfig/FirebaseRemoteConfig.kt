/*
 * Stand-in for Firebase Remote Config, which the package registry does not serve: only the members
 * that RemoteConfigHandler calls. No server is contacted and the app sets no in-app defaults, so a
 * fetch activates no value and the getters answer Firebase's static defaults (0, "", false).
 */
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.Firebase
import com.google.firebase.FirebaseException

class FirebaseRemoteConfig private constructor() {
    private var activated = mapOf<String, Any>()
    private var settings = FirebaseRemoteConfigSettings.Builder().build()
    private var lastFetchMillis: Long? = null

    fun setConfigSettingsAsync(configSettings: FirebaseRemoteConfigSettings): Task<Void> {
        settings = configSettings
        return Tasks.forResult(null)
    }

    /**
     * Within the minimum fetch interval of the last fetch, the activated values stay and the
     * answer is false; otherwise the fetched values (none: no server) become the activated values,
     * and the answer tells whether they changed.
     */
    fun fetchAndActivate(): Task<Boolean> {
        val now = System.currentTimeMillis()
        val last = lastFetchMillis
        if (last != null && now - last < settings.minimumFetchIntervalInSeconds * 1000) return Tasks.forResult(false)
        lastFetchMillis = now
        val fetched = mapOf<String, Any>()
        val changed = activated != fetched
        activated = fetched
        return Tasks.forResult(changed)
    }

    private fun value(key: String): Any? = activated[key]

    fun getLong(key: String): Long = value(key).let { if (it is Number) it.toLong() else it?.toString()?.toLongOrNull() ?: 0L }

    fun getString(key: String): String = value(key)?.toString() ?: ""

    fun getBoolean(key: String): Boolean = value(key)?.toString()?.lowercase() in TRUE_VALUES

    companion object {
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
