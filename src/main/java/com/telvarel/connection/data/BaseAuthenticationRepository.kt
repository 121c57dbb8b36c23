/*
 * Stores freshly issued OAuth tokens in the preferences DataStore reached through the application
 * context. Implementers supply only applicationContext, while the store and the three keys come
 * from default getters, so every implementer writes under the same key names.
 */
package com.telvarel.connection.data

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.telvarel.common.data.oauthTokensDataStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

interface BaseAuthenticationRepository {

    val applicationContext: Context

    val oauthTokensDataStore: DataStore<Preferences>
        get() = applicationContext.oauthTokensDataStore

    val accessTokenKey: Preferences.Key<String>
        get() = stringPreferencesKey("ACCESS_TOKEN")

    val accessTokenExpirationKey: Preferences.Key<Long>
        get() = longPreferencesKey("ACCESS_TOKEN_EXPIRATION")

    val refreshTokenKey: Preferences.Key<String>
        get() = stringPreferencesKey("REFRESH_TOKEN")


    suspend fun update(freshTokens: OauthTokens): Preferences {
        // Switching to Dispatchers.IO keeps the disk write off the caller's dispatcher.
        return withContext(Dispatchers.IO) {
            // All three values are written in one edit transaction, so readers never see a new
            // access token next to an old refresh token; edit returns the resulting Preferences
            // snapshot.
            oauthTokensDataStore.edit { prefs ->
                prefs[accessTokenKey] = freshTokens.accessToken
                // This holds the raw expires_in value from the token response, stored as received
                // and not converted to a timestamp.
                prefs[accessTokenExpirationKey] = freshTokens.expiration
                prefs[refreshTokenKey] = freshTokens.refreshToken
            }
        }
    }
}
