/*
 * Gathers the plain-text facts that support mails carry, and turns the Android release string into
 * a number that can be compared. systemInfo builds "name: value" lines from the build constants,
 * the display metrics and the default locale. Only when withAccount is set does it check for a
 * stored access token, then add the account's e-mail and the feature lines from the two
 * repositories. The companion reaches an instance through a Hilt entry point on the application
 * context, so code without injection can call getSystemInfo statically.
 */
package com.telvarel.support

import android.content.Context
import android.os.Build
import com.telvarel.OpenUDID
import com.telvarel.TelvarelApplication
import com.telvarel.account.controlledfeatures.ControlledFeatureRepository
import com.telvarel.account.controlledfeatures.toDebugString
import com.telvarel.account.data.AccountRepository
import com.telvarel.common.domain.LONG_APP_VERSION
import com.telvarel.connection.data.BaseAuthenticationRepository
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking

/**
 * The facts about the app, the device and the account that support mails carry, and the Android
 * release as a number for the version checks of the legacy code.
 */
class SystemInfoProvider @Inject constructor(
    private val accountRepository: AccountRepository,
    private val controlledFeatureRepository: ControlledFeatureRepository
) {

    /**
     * The Android release as major * 100 + minor * 10 + patch: "6.0" gives 600, "4.4.2" 442, "11"
     * 1100. A release that does not start with a number is a preview's code name, newer than any
     * numbered release.
     */
    fun getAndroidReleaseAsInt(): Int {
        // A null release is matched as an empty string, which the regex rejects, so it gives
        // Int.MAX_VALUE just like a code name. Only the leading digits count, so "12L" gives 1200.
        val parts = RELEASE.find(Build.VERSION.RELEASE ?: "")?.groupValues ?: return Int.MAX_VALUE
        // An absent group comes back as an empty string, and toIntOrNull turns it into 0: "6" is
        // read as 6, 0, 0 and gives 600.
        return parts[1].toInt() * 100 + (parts[2].toIntOrNull() ?: 0) * 10 + (parts[3].toIntOrNull() ?: 0)
    }

    /**
     * One "name: value" line per fact. With withAccount, the e-mail address of the account (read
     * from the server when signed in, so it waits for the answer) and the features and maps it grants
     * follow.
     */
    fun systemInfo(context: Context, withAccount: Boolean): String {
        val screen = context.resources.displayMetrics
        val lines = mutableListOf(
            "Version: $LONG_APP_VERSION",
            "IUID: ${OpenUDID.getVarTelvarelUDID() ?: "-"}",
            "Device: ${Build.MANUFACTURER} ${Build.MODEL}",
            "Android: ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})",
            "Screen: ${screen.widthPixels}x${screen.heightPixels} ${screen.densityDpi} dpi",
            "Language: ${Locale.getDefault()}"
        )
        if (withAccount) {
            // The anonymous object only supplies the application context; the token store and its
            // key are read through the interface's members. runBlocking holds the calling thread
            // until the store's first value arrives. Signed in means an access token is stored.
            val signedIn = object : BaseAuthenticationRepository {
                override val applicationContext: Context = context.applicationContext
            }.run { runBlocking { oauthTokensDataStore.data.first()[accessTokenKey] != null } }
            // When signed out, readSync is not called and the line reads "Account: -". A null
            // account or a null e-mail also gives "-".
            lines += "Account: ${(if (signedIn) accountRepository.readSync()?.email else null) ?: "-"}"
            lines += controlledFeatureRepository.readSync().toDebugString()
        }
        // Lines are joined with "\n", with no line break after the last one.
        return lines.joinToString("\n")
    }

    companion object {
        /**
         * Anchored only at the start, so any text after the digits is ignored.
         */
        private val RELEASE = Regex("""^(\d+)(?:\.(\d+))?(?:\.(\d+))?""")

        /**
         * Needs TelvarelApplication's context to be set, or the !! throws.
         */
        @JvmStatic
        fun getInstance(): SystemInfoProvider =
            EntryPointAccessors.fromApplication(
                TelvarelApplication.getAppContext()!!,
                SystemInfoProviderEntryPoint::class.java,
            ).systemInfoProvider()

        @JvmStatic
        fun getSystemInfo(context: Context, withAccount: Boolean): String =
            getInstance().systemInfo(context, withAccount)

        @EntryPoint
        @InstallIn(SingletonComponent::class)
        interface SystemInfoProviderEntryPoint {
            fun systemInfoProvider(): SystemInfoProvider
        }
    }
}
