/*
 * Runs the app's login sequence against local account servers. The sequence is built with the same
 * provider functions that the app's dependency component uses, so the real HTTP clients, token
 * storage, database and repositories all take part. Two clients are built: a plain one for token
 * and login calls, and a generic one that attaches the access token and refreshes it. Each test
 * checks both the returned result and the exact list of server calls without their queries, so the
 * order of calls and the point where the sequence stops are asserted too.
 */
package com.telvarel

import android.content.Context
import androidx.datastore.preferences.core.edit
import com.telvarel.common.data.WhymprApi
import com.telvarel.common.data.oauthTokensDataStore
import com.telvarel.common.di.MainModule
import com.telvarel.connection.login.domain.LoginResult
import com.telvarel.connection.login.presentation.LoginUserInput
import com.telvarel.ign.di.IgnModule
import com.telvarel.remoteconfig.RemoteConfig
import com.telvarel.remoteconfig.RemoteConfigHandler
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The rules of the login sequence (login, device registration, features) against the account
 * server's stand-in, wired by the app's own providers as its component wires them.
 */
@RunWith(RobolectricTestRunner::class)
class LoginUseCaseTest {

    private val server = ServeursLocaux()
    /**
     * The remote configuration is set by hand, so the login calls need no fetch first.
     */
    private val remoteConfigHandler = RemoteConfigHandler().apply { remoteConfig = RemoteConfig(0, 0, 7, "s3cret") }
    private val input = LoginUserInput("anne@example.org", "Abcdefg1")
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Scope handed to the use cases that launch background work; it is cancelled at teardown.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    private val database = MainModule.providesRoomDatabase(context)

    @Before
    fun start() {
        System.setProperty(Serveurs.PROPRIETE, server.adresse())
        // Tokens stored by an earlier test are cleared, so each test starts signed out.
        runBlocking { context.oauthTokensDataStore.edit { it.clear() } }
        server.comptes.inscrire("Anne", "Martin", input.email, input.password)
    }

    @After
    fun stop() {
        System.clearProperty(Serveurs.PROPRIETE)
        server.close()
        scope.cancel()
        database.close()
    }

    private val moshi = WhymprApi.providesMoshi()
    private val logging = IgnModule.providesLoggingInterceptor()
    /**
     * Built on first use, which comes after setup has set the server address property.
     */
    private val plain by lazy {
        WhymprApi.providesRetrofit(WhymprApi.providesOkHttpClient(WhymprApi.providesApiHeadersInterceptor(), logging), moshi)
    }
    private val authentication by lazy {
        // Reads tokens through the plain client's refresh endpoint and holds the tokens that the
        // generic client attaches.
        WhymprApi.providesAuthenticationRepository(WhymprApi.providesRefreshTokenEndpoint(plain), remoteConfigHandler, context)
    }
    /** The client that carries the access token and refreshes it, as the app's component gives it to the account calls. */
    private val generic by lazy {
        WhymprApi.providesGenericRetrofit(WhymprApi.providesGenericOkHttpClient(WhymprApi.providesRefreshTokenAuthenticator(authentication),
            WhymprApi.providesAccessTokenInterceptor(authentication), WhymprApi.providesApiHeadersInterceptor(), logging), moshi)
    }

    private val loginUseCase by lazy {
        with(WhymprApi) {
            // Features are read from the account through the token-carrying client and kept in the
            // database.
            val features = providesControlledFeaturesRepository(providesReadAccountEndpoint(generic), database)
            val logoutRepository = providesLogoutRepository(authentication, providesLogoutApiDatasource(generic))
            // Logout clears the account data and tokens, and login uses it to back out when device
            // registration is refused.
            val logout = providesLogoutUseCase(
                providesClearAccountDataUseCase(features, logoutRepository), logoutRepository,
                providesShowWhymprOfferRepository(context, scope),
            )
            providesLoginUseCase(
                providesRefreshActivatedFeaturesUseCase(authentication, features, logout, scope),
                providesMandatoryConnectionRepository(context),
                providesLoginRepository(context, remoteConfigHandler, providesLoginApiDatasource(plain)),
                logout,
                providesPushDeviceIdRepository(providesPushDeviceIdApiDatasource(generic)),
            )
        }
    }

    /**
     * Blocks the test thread until the suspending use case returns its result.
     */
    private fun login(userInput: LoginUserInput = input) = runBlocking { loginUseCase(userInput) }

    /** The calls that the stand-in answered, without their query. */
    private fun calls() = server.appels.map { it.replace(Regex("\\?\\S*"), "") }

    @Test
    fun rejectedCredentialsStopBeforeTheDevice() {
        // With a wrong password, the token request fails with 400 and nothing else is called.
        assertEquals(LoginResult.INCORRECT_EMAIL_OR_PASSWORD, login(input.copy(password = "Abcdefg2")))
        assertEquals(listOf("POST /oauth/token/ -> 400"), calls())
    }

    /** Signs the account in on another phone, as that phone's app does. */
    private fun signInOnAnotherPhone(phone: String) {
        // Gets tokens with a password grant, pulls the access token out of the JSON answer by
        // regex, and registers the given phone's device id with it.
        val tokens = post("/oauth/token/", null, "grant_type=password&username=${input.email}&password=${input.password}")
        post("/api/telvarel/user/update-user-on-login?device_id=$phone", Regex("\"access_token\":\"([^\"]+)").find(tokens)!!.groupValues[1], "")
    }

    private fun post(path: String, token: String?, form: String): String =
        (URL(server.adresse() + path).openConnection() as HttpURLConnection).run {
            requestMethod = "POST"
            doOutput = true
            token?.let { setRequestProperty("Authorization", "Bearer $it") }
            // The body is written before the response is read. Reading the response throws on an
            // error status, so a refused call fails the test.
            outputStream.use { it.write(form.toByteArray()) }
            inputStream.use { it.readBytes().decodeToString() }
        }

    @Test
    fun oneDeviceTooManyLogsOut() {
        // Fills every allowed device slot, so this device is one too many.
        for (phone in 1..ServeurComptes.APPAREILS_MAX) signInOnAnotherPhone("phone-$phone")
        // Calls made by the other phones are dropped, so only the login's own calls are compared.
        server.appels.clear()
        assertEquals(LoginResult.TOO_MANY_CONNECTED_DEVICES, login())
        // The token is granted, the device is refused with 403, and a logout then backs the
        // session out.
        assertEquals(listOf("POST /oauth/token/ -> 200", "POST /api/telvarel/user/update-user-on-login -> 403",
            "POST /api/user/logout/ -> 200"), calls())
    }

    @Test
    fun deviceOfAnotherAccountIsAnIdCollision() {
        // Another account signs in first on this device, so the device id is bound to that
        // account.
        server.comptes.inscrire("Jean", "Martin", "jean@example.org", "Abcdefg1")
        assertEquals(LoginResult.SUCCESS, login(input.copy(email = "jean@example.org")))
        // Only the local tokens are deleted, while the server keeps the device bound to the other
        // account.
        runBlocking { authentication.delete() } // Jean signs out
        server.appels.clear()
        assertEquals(LoginResult.IGNRANDO_ID_COLLISION, login())
        // Device registration succeeds, and the collision shows up in the features call for this
        // device's id.
        assertEquals(listOf("POST /oauth/token/ -> 200", "POST /api/telvarel/user/update-user-on-login -> 200",
            "GET /api/telvarel/user/activated-features/${OpenUDID.getTelvarelUDID()} -> 200"), calls())
    }

    @Test
    fun unreachableBackendIsAConnectionFailure() {
        // Built before the server closes, so the clients already exist and only the calls fail.
        val useCase = loginUseCase
        server.close()
        assertEquals(LoginResult.CONNECTION_FAILURE, runBlocking { useCase(input) })
    }
}
