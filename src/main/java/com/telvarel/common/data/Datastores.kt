/*
 * Declares three preference DataStores under separate file names. Each preferencesDataStore
 * delegate yields one instance per name in the process, whichever Context it is read from.
 */
package com.telvarel.common.data

import android.content.Context
import androidx.datastore.preferences.preferencesDataStore

private const val SETTINGS_DATASTORE_NAME = "settings"
val Context.settingsDataStore by preferencesDataStore(name = SETTINGS_DATASTORE_NAME)


private const val CONNECTION_DATASTORE_NAME = "connection"
val Context.connectionDataStore by preferencesDataStore(name = CONNECTION_DATASTORE_NAME)


private const val OAUTH_DATASTORE_NAME = "tokens"
val Context.oauthTokensDataStore by preferencesDataStore(name = OAUTH_DATASTORE_NAME)
