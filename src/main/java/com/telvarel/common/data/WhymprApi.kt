/*
 * Dagger module that builds the network stack and the account, login, logout and signup objects,
 * each as a singleton. Two OkHttp clients are built: one with only the header and logging
 * interceptors, and one that also adds AccessTokenInterceptor and hands authentication challenges
 * to RefreshTokenAuthenticator. Each client backs its own Retrofit; both share one Moshi and the
 * same base address, and each endpoint interface is created from one of them. Repositories are
 * built on those endpoints and use cases on the repositories, and the qualifiers at the end tell
 * apart bindings of the same type.
 */
package com.telvarel.common.data

import android.content.Context
import com.telvarel.Eloge
import com.telvarel.Logger
import com.telvarel.Serveurs
import com.telvarel.account.controlledfeatures.ControlledFeatureRepository
import com.telvarel.account.controlledfeatures.RefreshActivatedFeaturesUseCase
import com.telvarel.account.data.AccountRepository
import com.telvarel.account.data.ControlledFeaturesApiDatasource
import com.telvarel.account.data.CreateAccountApiDatasource
import com.telvarel.account.data.DeleteAccountApiDatasource
import com.telvarel.account.data.ReadAccountApiDatasource
import com.telvarel.account.data.UpdateAccountApiDataSource
import com.telvarel.account.domain.ClearAccountDataUseCase
import com.telvarel.connection.data.AccessTokenInterceptor
import com.telvarel.connection.data.ApiHeadersInterceptor
import com.telvarel.connection.data.AuthenticationRepository
import com.telvarel.connection.data.MandatoryConnectionRepository
import com.telvarel.connection.data.RefreshTokenApiDatasource
import com.telvarel.connection.data.RefreshTokenAuthenticator
import com.telvarel.connection.domain.UserIsAuthenticatedUseCase
import com.telvarel.connection.login.data.LoginApiDatasource
import com.telvarel.connection.login.data.LoginRepository
import com.telvarel.connection.login.data.PushDeviceIdApiDatasource
import com.telvarel.connection.login.data.PushDeviceIdRepository
import com.telvarel.connection.login.domain.LoginUseCase
import com.telvarel.connection.login.resetpassword.ResetPasswordApiDatasource
import com.telvarel.connection.login.resetpassword.ResetPasswordRepository
import com.telvarel.connection.logout.LogoutApiDatasource
import com.telvarel.connection.logout.LogoutRepository
import com.telvarel.connection.logout.LogoutUseCase
import com.telvarel.connection.signup.data.SocialSignupApiDatasource
import com.telvarel.connection.signup.data.SocialSignupRepository
import com.telvarel.connection.signup.domain.SignupUseCase
import com.telvarel.connection.signup.domain.SocialSignupUseCase
import com.telvarel.premium.AbstractControlledFeaturesUseCase
import com.telvarel.premium.GetIgnKeyUseCase
import com.telvarel.premium.IsActivatedUseCase
import com.telvarel.remoteconfig.RemoteConfigHandler
import com.telvarel.subscriptions.whymprtrial.ShowWhymprOfferRepository
import com.telvarel.support.SupportEmailSender
import com.telvarel.support.SystemInfoProvider
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Qualifier
import javax.inject.Singleton
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

const val MAX_LOGGED_BODY_SIZE = 5000

@Module
object WhymprApi {

    /**
     * One scope for the whole graph: SupervisorJob stops a failing child from cancelling the scope
     * or its siblings, and Dispatchers.IO runs children on the blocking-I/O pool.
     * RefreshActivatedFeaturesUseCase and ShowWhymprOfferRepository receive this same instance.
     */
    @ApplicationIoCoroutineScope
    @Singleton
    @Provides
    fun providesApplicationIoCoroutineScope(): CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Only the generic client uses it. It and RefreshTokenAuthenticator receive the same
     * AuthenticationRepository singleton.
     */
    @Singleton
    @Provides
    fun providesAccessTokenInterceptor(authenticationRepository: AuthenticationRepository) =
        AccessTokenInterceptor(authenticationRepository)

    /**
     * Takes no dependencies and is added to both clients, so requests from either Retrofit pass
     * through it.
     */
    @Singleton
    @Provides
    fun providesApiHeadersInterceptor() = ApiHeadersInterceptor()

    /**
     * OkHttp calls an Authenticator when a response carries an authentication challenge such as
     * HTTP 401. If it returns a request, OkHttp retries with that request; if it returns null, the
     * challenged response is delivered. Only the generic client has it set.
     */
    @Singleton
    @Provides
    fun providesRefreshTokenAuthenticator(authenticationRepository: AuthenticationRepository) =
        RefreshTokenAuthenticator(authenticationRepository)

    /**
     * Client with no token interceptor or authenticator. Application interceptors run in the order
     * added, so ApiHeadersInterceptor changes the request before HttpLoggingInterceptor logs it.
     */
    @AuthInterceptorOkHttpClient
    @Singleton
    @Provides
    fun providesOkHttpClient(
        apiHeadersInterceptor: ApiHeadersInterceptor,
        loggingInterceptor: HttpLoggingInterceptor
    ): OkHttpClient {
        // A connect fails after 15 seconds and a read fails after 20 seconds without data; the
        // generic client uses the same values.
        return OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(apiHeadersInterceptor)
            .addInterceptor(loggingInterceptor)
            .build()
    }

    /**
     * AccessTokenInterceptor runs first, then ApiHeadersInterceptor, then logging, so the logged
     * request shows what both added. Unlike the other client, challenged responses go to
     * RefreshTokenAuthenticator.
     */
    @GenericInterceptorOkHttpClient
    @Singleton
    @Provides
    fun providesGenericOkHttpClient(
        refreshTokenAuthenticator: RefreshTokenAuthenticator,
        accessTokenInterceptor: AccessTokenInterceptor,
        apiHeadersInterceptor: ApiHeadersInterceptor,
        loggingInterceptor: HttpLoggingInterceptor
    ): OkHttpClient {
        return OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .addInterceptor(accessTokenInterceptor)
            .addInterceptor(apiHeadersInterceptor)
            .addInterceptor(loggingInterceptor)
            .authenticator(refreshTokenAuthenticator)
            .build()
    }

    /**
     * The single JSON setup for both Retrofits; KotlinJsonAdapterFactory maps Kotlin classes by
     * reflection, honouring constructor defaults and non-null properties.
     */
    @Singleton
    @Provides
    @IxvabexMoshi
    fun providesMoshi(): Moshi = Moshi.Builder()
        .addLast(KotlinJsonAdapterFactory())
        .build()

    /**
     * The two Retrofit providers differ only in their client. Within this module, only
     * CreateAccountApiDatasource is created from this one.
     */
    @GenericRetrofit
    @Singleton
    @Provides
    fun providesGenericRetrofit(
        @GenericInterceptorOkHttpClient okHttpClient: OkHttpClient,
        @IxvabexMoshi moshi: Moshi
    ): Retrofit = Retrofit.Builder()
        .baseUrl(Serveurs.adresse("https://backend.example/"))
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    /**
     * Every endpoint in this module except CreateAccountApiDatasource is created from this
     * Retrofit, RefreshTokenApiDatasource included.
     */
    @AuthRetrofit
    @Singleton
    @Provides
    fun providesRetrofit(
        @AuthInterceptorOkHttpClient okHttpClient: OkHttpClient,
        @IxvabexMoshi moshi: Moshi
    ): Retrofit = Retrofit.Builder()
        .baseUrl(Serveurs.adresse("https://backend.example/"))
        .client(okHttpClient)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()

    @Singleton
    @Provides
    fun providesCreateAccountEndpoint(
        @GenericRetrofit retrofit: Retrofit
    ): CreateAccountApiDatasource = retrofit.create(CreateAccountApiDatasource::class.java)

    @Singleton
    @Provides
    fun providesPushDeviceIdApiDatasource(
        @AuthRetrofit retrofit: Retrofit
    ): PushDeviceIdApiDatasource =
        retrofit.create(PushDeviceIdApiDatasource::class.java)

    /**
     * LoginUseCase is the only consumer of this repository in this module.
     */
    @Singleton
    @Provides
    fun providesPushDeviceIdRepository(
        pushDeviceIdApiDatasource: PushDeviceIdApiDatasource
    ): PushDeviceIdRepository =
        PushDeviceIdRepository(pushDeviceIdApiDatasource)

    /**
     * Goes to AccountRepository together with the read, create and delete datasources.
     */
    @Singleton
    @Provides
    fun providesUpdateAccountApiDatasource(@AuthRetrofit retrofit: Retrofit): UpdateAccountApiDataSource =
        retrofit.create(UpdateAccountApiDataSource::class.java)

    @Singleton
    @Provides
    fun providesSocialSignupApiDatasource(@AuthRetrofit retrofit: Retrofit): SocialSignupApiDatasource =
        retrofit.create(SocialSignupApiDatasource::class.java)

    /**
     * Its LoginRepository and MandatoryConnectionRepository are the same singletons that
     * LoginUseCase receives.
     */
    @Singleton
    @Provides
    fun providesSocialSignupUseCase(
        socialSignupRepository: SocialSignupRepository,
        loginRepository: LoginRepository,
        mandatoryConnectionRepository: MandatoryConnectionRepository
    ): SocialSignupUseCase =
        SocialSignupUseCase(
            socialSignupRepository,
            loginRepository,
            mandatoryConnectionRepository
        )

    /**
     * Reads the application context and remote config as well as the login endpoint; LoginUseCase
     * and SocialSignupUseCase share this instance.
     */
    @Singleton
    @Provides
    fun providesLoginRepository(
        @ApplicationContext applicationContext: Context,
        remoteConfigHandler: RemoteConfigHandler,
        loginApiDatasource: LoginApiDatasource
    ): LoginRepository = LoginRepository(
        applicationContext,
        remoteConfigHandler,
        loginApiDatasource
    )

    /**
     * This use case depends on LogoutUseCase, and LoginUseCase depends on both. The logout side
     * (ClearAccountDataUseCase, LogoutRepository, ShowWhymprOfferRepository) reaches neither login
     * nor this use case, which keeps the graph acyclic. A new dependency from there back to either
     * would stop Dagger from building the graph.
     */
    @Singleton
    @Provides
    fun providesRefreshActivatedFeaturesUseCase(
        authenticationRepository: AuthenticationRepository,
        controlledFeatureRepository: ControlledFeatureRepository,
        logoutUseCase: LogoutUseCase,
        @ApplicationIoCoroutineScope
        externalCoroutineScope: CoroutineScope
    ): RefreshActivatedFeaturesUseCase =
        RefreshActivatedFeaturesUseCase(
            authenticationRepository,
            controlledFeatureRepository,
            logoutUseCase,
            externalCoroutineScope
        )

    /**
     * SignupUseCase depends on this instance, so signup reaches the feature refresh, the device-id
     * push and logout through it.
     */
    @Singleton
    @Provides
    fun providesLoginUseCase(
        refreshActivatedFeaturesUseCase: RefreshActivatedFeaturesUseCase,
        mandatoryConnectionRepository: MandatoryConnectionRepository,
        loginRepository: LoginRepository,
        logoutUseCase: LogoutUseCase,
        pushDeviceIdRepository: PushDeviceIdRepository
    ): LoginUseCase =
        LoginUseCase(
            refreshActivatedFeaturesUseCase,
            mandatoryConnectionRepository,
            loginRepository,
            logoutUseCase,
            pushDeviceIdRepository
        )

    @Singleton
    @Provides
    fun providesLogoutApiDatasource(@AuthRetrofit retrofit: Retrofit): LogoutApiDatasource =
        retrofit.create(LogoutApiDatasource::class.java)

    /**
     * No return type is written, so Dagger binds the inferred LogoutRepository.
     * ClearAccountDataUseCase and LogoutUseCase share this one instance.
     */
    @Singleton
    @Provides
    fun providesLogoutRepository(
        authenticationRepository: AuthenticationRepository,
        logoutApiDatasource: LogoutApiDatasource
    ) =
        LogoutRepository(authenticationRepository, logoutApiDatasource)

    /**
     * In this module, only LogoutUseCase depends on it.
     */
    @Singleton
    @Provides
    fun providesClearAccountDataUseCase(
        controlledFeatureRepository: ControlledFeatureRepository,
        logoutRepository: LogoutRepository
    ): ClearAccountDataUseCase =
        ClearAccountDataUseCase(
            controlledFeatureRepository,
            logoutRepository
        )

    /**
     * LoginUseCase and RefreshActivatedFeaturesUseCase receive this same LogoutUseCase.
     */
    @Singleton
    @Provides
    fun providesLogoutUseCase(
        clearAccountDataUseCase: ClearAccountDataUseCase,
        logoutRepository: LogoutRepository,
        showWhymprOfferRepository: ShowWhymprOfferRepository
    ): LogoutUseCase =
        LogoutUseCase(
            clearAccountDataUseCase,
            logoutRepository,
            showWhymprOfferRepository
        )

    /**
     * Depends only on AuthenticationRepository, which in turn uses the refresh endpoint.
     */
    @Singleton
    @Provides
    fun providesUserIsAuthenticatedUseCase(
        authenticationRepository: AuthenticationRepository
    ): UserIsAuthenticatedUseCase = UserIsAuthenticatedUseCase(authenticationRepository)

    /**
     * Binds ControlledFeaturesApiDatasource, which only ControlledFeatureRepository consumes here;
     * ReadAccountApiDatasource comes from providesReadAccountApiDatasource.
     */
    @Singleton
    @Provides
    fun providesReadAccountEndpoint(
        @AuthRetrofit retrofit: Retrofit
    ): ControlledFeaturesApiDatasource =
        retrofit.create(ControlledFeaturesApiDatasource::class.java)

    @Singleton
    @Provides
    fun providesDeleteAccountEndpoint(@AuthRetrofit retrofit: Retrofit): DeleteAccountApiDatasource =
        retrofit.create(DeleteAccountApiDatasource::class.java)

    @Singleton
    @Provides
    fun providesLoginApiDatasource(@AuthRetrofit retrofit: Retrofit): LoginApiDatasource =
        retrofit.create(LoginApiDatasource::class.java)

    @Singleton
    @Provides
    fun providesResetPasswordEndpoint(@AuthRetrofit retrofit: Retrofit): ResetPasswordApiDatasource =
        retrofit.create(ResetPasswordApiDatasource::class.java)

    /**
     * The inferred return type ResetPasswordRepository is the type Dagger binds; the repository
     * also reads remote config.
     */
    @Singleton
    @Provides
    fun providesResetPasswordRepository(
        remoteConfigHandler: RemoteConfigHandler,
        resetPasswordApiDatasource: ResetPasswordApiDatasource
    ) =
        ResetPasswordRepository(remoteConfigHandler, resetPasswordApiDatasource)

    /**
     * The refresh endpoint is built on the client without a token or authenticator. The generic
     * client calls RefreshTokenAuthenticator, which depends on AuthenticationRepository, which
     * needs this datasource. Dagger resolves this provider at graph creation, so building it on
     * the generic client would close a cycle that fails to build.
     */
    @Singleton
    @Provides
    fun providesRefreshTokenEndpoint(@AuthRetrofit retrofit: Retrofit): RefreshTokenApiDatasource =
        retrofit.create(RefreshTokenApiDatasource::class.java)

    @Singleton
    @Provides
    fun providesReadAccountApiDatasource(@AuthRetrofit retrofit: Retrofit): ReadAccountApiDatasource =
        retrofit.create(ReadAccountApiDatasource::class.java)

    /**
     * Gathers the four account endpoints and remote config. Create calls run on the generic client
     * and the rest on the auth client, depending on which Retrofit built each datasource.
     * SignupUseCase and SystemInfoProvider share this instance.
     */
    @Singleton
    @Provides
    fun providesAccountRepository(
        readAccountApiDatasource: ReadAccountApiDatasource,
        remoteConfigHandler: RemoteConfigHandler,
        createAccountApiDatasource: CreateAccountApiDatasource,
        updateAccountApiDataSource: UpdateAccountApiDataSource,
        deleteAccountApiDatasource: DeleteAccountApiDatasource
    ): AccountRepository =
        AccountRepository(
            readAccountApiDatasource,
            remoteConfigHandler,
            createAccountApiDatasource,
            updateAccountApiDataSource,
            deleteAccountApiDatasource
        )

    /**
     * Combines the controlled-features endpoint with the Room database from MainModule. Five
     * objects here share this one repository: ClearAccountDataUseCase,
     * RefreshActivatedFeaturesUseCase, SystemInfoProvider, GetIgnKeyUseCase and
     * IsActivatedUseCase.
     */
    @Singleton
    @Provides
    fun providesControlledFeaturesRepository(
        controlledFeaturesApiDatasource: ControlledFeaturesApiDatasource,
        roomDatabase: TelvarelDatabase
    ): ControlledFeatureRepository =
        ControlledFeatureRepository(controlledFeaturesApiDatasource, roomDatabase)

    /**
     * All token handling meets here. The interceptor, the authenticator, LogoutRepository,
     * RefreshActivatedFeaturesUseCase and UserIsAuthenticatedUseCase all receive this single
     * instance.
     */
    @Singleton
    @Provides
    fun providesAuthenticationRepository(
        refreshTokenApiDatasource: RefreshTokenApiDatasource,
        remoteConfigHandler: RemoteConfigHandler,
        @ApplicationContext applicationContext: Context
    ): AuthenticationRepository =
        AuthenticationRepository(
            refreshTokenApiDatasource,
            remoteConfigHandler,
            applicationContext
        )

    /**
     * Built from the application context alone; LoginUseCase and SocialSignupUseCase share it.
     */
    @Singleton
    @Provides
    fun providesMandatoryConnectionRepository(
        @ApplicationContext applicationContext: Context
    ): MandatoryConnectionRepository = MandatoryConnectionRepository(applicationContext)

    @Singleton
    @Provides
    fun providesSocialSignupRepository(
        socialSignupApiDatasource: SocialSignupApiDatasource
    ): SocialSignupRepository =
        SocialSignupRepository(socialSignupApiDatasource)

    /**
     * Because signup depends on LoginUseCase, injecting it pulls in the whole login and logout
     * graph.
     */
    @Singleton
    @Provides
    fun providesSignupUseCase(
        accountRepository: AccountRepository,
        loginUseCase: LoginUseCase,
        showWhymprOfferRepository: ShowWhymprOfferRepository
    ): SignupUseCase =
        SignupUseCase(
            accountRepository,
            loginUseCase,
            showWhymprOfferRepository
        )

    /**
     * No return type is written, so the inferred ShowWhymprOfferRepository is bound. LogoutUseCase
     * and SignupUseCase share this instance, and it gets the same IO scope as
     * RefreshActivatedFeaturesUseCase.
     */
    @Singleton
    @Provides
    fun providesShowWhymprOfferRepository(
        @ApplicationContext applicationContext: Context,
        @ApplicationIoCoroutineScope
        externalCoroutineScope: CoroutineScope
    ) = ShowWhymprOfferRepository(
        applicationContext,
        externalCoroutineScope
    )

    /**
     * Reads from the account and controlled-feature repositories; SupportEmailSender is its only
     * consumer here.
     */
    @Singleton
    @Provides
    fun providesSystemInfoProvider(
        accountRepository: AccountRepository,
        controlledFeatureRepository: ControlledFeatureRepository
    ): SystemInfoProvider =
        SystemInfoProvider(accountRepository, controlledFeatureRepository)

    @Singleton
    @Provides
    fun providesSupportEmailSender(
        systemInfoProvider: SystemInfoProvider
    ): SupportEmailSender {
        return SupportEmailSender(systemInfoProvider)
    }

    @Singleton
    @Provides
    fun providesEloge(): Eloge = Eloge.getInstance()

    /**
     * The Logger is obtained here for GetIgnKeyUseCase's class, not taken from the graph.
     */
    @Singleton
    @Provides
    fun providesGetIgnKeyUseCase(
        eloge: Eloge,
        controlledFeatureRepository: ControlledFeatureRepository
    ): GetIgnKeyUseCase =
        GetIgnKeyUseCase(
            eloge,
            controlledFeatureRepository,
            Logger.getLogger(GetIgnKeyUseCase::class.java)
        )

    /**
     * Binds the abstract AbstractControlledFeaturesUseCase to an IsActivatedUseCase. Injection
     * points must ask for the abstract type, because IsActivatedUseCase itself is not bound here.
     */
    @Singleton
    @Provides
    fun providesProductIsValidUseCase(
        eloge: Eloge,
        controlledFeatureRepository: ControlledFeatureRepository
    ): AbstractControlledFeaturesUseCase =
        IsActivatedUseCase(eloge, controlledFeatureRepository)

    /**
     * These qualifiers have BINARY retention: they stay in class files but are not visible to
     * runtime reflection. Dagger reads them at compile time to choose between same-typed bindings.
     * This one marks the Retrofit on the generic client.
     */
    @Retention(AnnotationRetention.BINARY)
    @Qualifier
    annotation class GenericRetrofit

    /**
     * Marks the Retrofit on the client without token handling.
     */
    @Retention(AnnotationRetention.BINARY)
    @Qualifier
    annotation class AuthRetrofit

    /**
     * Marks the client with the token interceptor and the authenticator.
     */
    @Retention(AnnotationRetention.BINARY)
    @Qualifier
    annotation class GenericInterceptorOkHttpClient

    /**
     * Marks the client with only the header and logging interceptors.
     */
    @Retention(AnnotationRetention.BINARY)
    @Qualifier
    annotation class AuthInterceptorOkHttpClient

    /**
     * Marks the shared SupervisorJob scope on Dispatchers.IO.
     */
    @Retention(AnnotationRetention.BINARY)
    @Qualifier
    annotation class ApplicationIoCoroutineScope

    /**
     * Marks the one Moshi used by both Retrofits.
     */
    @Retention(AnnotationRetention.BINARY)
    @Qualifier
    annotation class IxvabexMoshi
}
