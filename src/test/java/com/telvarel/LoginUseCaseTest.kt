package com.telvarel.connection

import android.content.Context
import com.telvarel.common.data.WhymprApi
import com.telvarel.common.di.MainModule
import com.telvarel.connection.login.domain.LoginResult
import com.telvarel.connection.login.domain.LoginUseCase
import com.telvarel.connection.login.presentation.LoginUserInput
import com.telvarel.remoteconfig.RemoteConfig
import com.telvarel.remoteconfig.RemoteConfigHandler
import com.ixvabex.foundations.data.ApiResult
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The login sequence (login, device registration, features) against a backend on this machine,
 * wired by the app's own providers.
 */
@RunWith(RobolectricTestRunner::class)
class LoginUseCaseTest {

    private val server = MockWebServer()
    private val answers = mutableMapOf(
        "/oauth/token/" to tokens(),
        "/api/telvarel/user/update-user-on-login" to MockResponse().setBody("\"ok\""),
        "/api/telvarel/user/activated-features/" to MockResponse().setBody("""{"features":[],"maps":[]}"""),
        "/api/user/logout/" to MockResponse(),
        "/api/user/reset-password/" to MockResponse(),
    )
    private val remoteConfigHandler = RemoteConfigHandler().apply { remoteConfig = RemoteConfig(0, 0, 7, "s3cret") }
    private val input = LoginUserInput("anne@example.org", "Abcdefg1")
    private val context: Context = RuntimeEnvironment.getApplication()
    private val scope = CoroutineScope(Dispatchers.IO)
    private val database = MainModule.providesRoomDatabase(context)

    private fun tokens() = MockResponse().setBody("""{"access_token":"a","expires_in":3600,"refresh_token":"r"}""")

    @Before
    fun startServer() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) =
                answers.entries.first { request.path!!.startsWith(it.key) }.value
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After
    fun stop() {
        server.shutdown()
        scope.cancel()
        database.close()
    }

    private fun retrofit(): Retrofit = Retrofit.Builder()
        .baseUrl(server.url("/"))
        .client(OkHttpClient())
        .addConverterFactory(MoshiConverterFactory.create(WhymprApi.providesMoshi()))
        .build()

    private fun loginUseCase(): LoginUseCase = with(WhymprApi) {
        val retrofit = retrofit()
        val authentication = providesAuthenticationRepository(providesRefreshTokenEndpoint(retrofit), remoteConfigHandler, context)
        val features = providesControlledFeaturesRepository(providesReadAccountEndpoint(retrofit), database)
        val logoutRepository = providesLogoutRepository(authentication, providesLogoutApiDatasource(retrofit))
        val logout = providesLogoutUseCase(
            providesClearAccountDataUseCase(features, logoutRepository), logoutRepository,
            providesShowWhymprOfferRepository(context, scope),
        )
        providesLoginUseCase(
            providesRefreshActivatedFeaturesUseCase(authentication, features, logout, scope),
            providesMandatoryConnectionRepository(context),
            providesLoginRepository(context, remoteConfigHandler, providesLoginApiDatasource(retrofit)),
            logout,
            providesPushDeviceIdRepository(providesPushDeviceIdApiDatasource(retrofit)),
        )
    }

    private fun login() = runBlocking { loginUseCase()(input) }

    private fun paths() = List(server.requestCount) { server.takeRequest().path!! }

    @Test
    fun successSendsThePasswordGrantThenRegistersTheDevice() {
        assertEquals(LoginResult.SUCCESS, login())
        val login = server.takeRequest()
        assertEquals("/oauth/token/", login.path)
        assertEquals("grant_type=password&client_id=7&client_secret=s3cret&username=anne%40example.org&password=Abcdefg1",
            login.body.readUtf8())
        assertEquals("/api/telvarel/user/update-user-on-login", server.takeRequest().path!!.substringBefore('?'))
    }

    @Test
    fun rejectedCredentialsStopBeforeTheDevice() {
        answers["/oauth/token/"] = MockResponse().setResponseCode(400)
        assertEquals(LoginResult.INCORRECT_EMAIL_OR_PASSWORD, login())
        assertEquals(listOf("/oauth/token/"), paths())
    }

    @Test
    fun refusedDeviceLogsOut() {
        answers["/api/telvarel/user/update-user-on-login"] = MockResponse().setResponseCode(403)
        assertEquals(LoginResult.TOO_MANY_CONNECTED_DEVICES, login())
        assertEquals("/api/user/logout/", paths().last())
    }

    @Test
    fun idCollisionIsReported() {
        answers["/api/telvarel/user/update-user-on-login"] = MockResponse().setBody("\"ignrando_id_collision\"")
        assertEquals(LoginResult.IGNRANDO_ID_COLLISION, login())
    }

    @Test
    fun unreachableBackendIsAConnectionFailure() {
        val loginUseCase = loginUseCase()
        server.shutdown()
        assertEquals(LoginResult.CONNECTION_FAILURE, runBlocking { loginUseCase(input) })
    }

    @Test
    fun resetPasswordPostsTheEmailWithTheClientCredentials() {
        val repository = WhymprApi.providesResetPasswordRepository(
            remoteConfigHandler, WhymprApi.providesResetPasswordEndpoint(retrofit()),
        )
        assertTrue(runBlocking { repository.resetPassword("anne@example.org") } is ApiResult.Success)
        val request = server.takeRequest()
        assertEquals("/api/user/reset-password/", request.path)
        assertEquals("client_id=7&client_secret=s3cret&email=anne%40example.org", request.body.readUtf8())
    }
}
