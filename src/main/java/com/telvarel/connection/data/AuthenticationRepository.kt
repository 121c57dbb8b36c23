/*
 * Stores, reads and clears the OAuth2 tokens kept in a preferences DataStore, and renews them
 * through the refresh token API. Reads take the store's current snapshot with first(), and
 * readSync wraps that in runBlocking for callers outside coroutines, such as the network
 * interceptor. refreshToken chains readSync, a synchronous HTTP call and a blocking update, so its
 * caller waits for all three.
 */
package com.telvarel.connection.data

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import com.telvarel.Logger
import com.telvarel.remoteconfig.RemoteConfigHandler
import com.telvarel.util.getLogger
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class AuthenticationRepository @Inject constructor(
    private val refreshTokenApiDatasource: RefreshTokenApiDatasource,
    private val remoteConfigHandler: com.telvarel.remoteconfig.RemoteConfigHandler,
    override val applicationContext: Context
) : BaseAuthenticationRepository {

    private val logger: Logger = getLogger(this)

    /**
     * Clears every key in the token store on the IO dispatcher and returns the emptied
     * preferences.
     */
    suspend fun delete(): Preferences {
        return withContext(Dispatchers.IO) {
            logger.info("AUTH", "Deleting the OAuth2 tokens...")
            oauthTokensDataStore.edit { settings ->
                settings.clear()
            }
        }
    }

    suspend fun isAuthenticated(): Boolean {
        // Only the access token decides the answer, so a store with an access token but no refresh
        // token still counts as authenticated.
        oauthTokensDataStore.data.map { tokens ->
            val result = tokens[accessTokenKey] != null
            logger.verbose("AUTH", "OAuth2 tokens found in the device: $result")
            result
        }.first().let {
            return it
        }
    }

    fun readSync(): OauthTokens? {
        return runBlocking {
            logger.debug("AUTH", "Reading the access token...")
            read()
        }
    }

    suspend fun read(): OauthTokens? {
        oauthTokensDataStore.data.map { tokens ->
            val accessToken = tokens[accessTokenKey]
            val accessTokenExpiration = tokens[accessTokenExpirationKey]
            val refreshToken = tokens[refreshTokenKey]
            // All three values must be present; a partial set yields null, as does an empty store.
            if (accessToken != null && accessTokenExpiration != null && refreshToken != null)
                return@map OauthTokens(accessToken, accessTokenExpiration, refreshToken)
            else
                return@map null
        }.first().let {
            return it
        }
    }

    fun refreshToken(): OauthTokens? {
        val oauthToken = readSync()
        if (oauthToken != null) {
            val refreshToken = oauthToken.refreshToken
            logger.verbose("CONNECTION", "Fetched refresh token")
            val call = refreshTokenApiDatasource
                .post(
                    refreshToken = refreshToken,
                    clientId = remoteConfigHandler.remoteConfig.apiClientId,
                    clientSecret = remoteConfigHandler.remoteConfig.apiClientSecret
                )
            // execute runs the request synchronously on the calling thread.
            val callResponse = call.execute()
            val tokens: OauthTokens? = callResponse.body()
            // With no response body, or no stored tokens, null is returned and the stored tokens
            // stay unchanged.
            if (tokens != null) {
                runBlocking {
                    update(tokens)
                }

                return tokens
            }
        }
        return null
    }

}
