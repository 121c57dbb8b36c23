/*
 * Keeps a single persisted flag in the connection DataStore that says whether a connection is
 * mandatory. read takes the first emitted preferences snapshot, and update only ever sets the flag
 * to true; nothing here clears it.
 */
package com.telvarel.connection.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import com.telvarel.common.data.connectionDataStore
import com.telvarel.util.getLogger
import javax.inject.Inject
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class MandatoryConnectionRepository @Inject constructor(private val applicationContext: Context) {

    private val logger = getLogger(this)

    internal val mandatoryConnectionKey = booleanPreferencesKey("MANDATORY_CONNECTION")

    private fun getDataStore() = applicationContext.connectionDataStore

    suspend fun read(): Boolean {
        val result = getDataStore().data
            .map { prefs -> prefs[mandatoryConnectionKey]}.firstOrNull()
        logger.debug("CONNECTION", "Mandatory connection: $result")
        // Either null case makes an unset flag read as false.
        return result ?: false
    }

    /**
     * Returns the preferences as they stand after the edit commits.
     */
    suspend fun update(): Preferences = getDataStore().edit { prefs ->
        logger.debug("CONNECTION", "Setting mandatory connection to true...")
        prefs[mandatoryConnectionKey] = true
    }
}
