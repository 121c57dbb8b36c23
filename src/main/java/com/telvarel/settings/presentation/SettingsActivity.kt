/*
 * Reads a fragment class name from the intent and instantiates that fragment once as the content.
 * On return from the account picker, it saves the chosen account and sets up the cloud with it.
 * open() fills the intent, and Screens is the fragment it names by default.
 */
package com.telvarel.settings.presentation

import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceFragmentCompat
import com.telvarel.Cloud
import com.telvarel.DatabaseManagerCloud
import com.telvarel.PoiCategoryListActivity
import com.telvarel.R
import com.telvarel.databinding.SettingsActivityBinding
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hosts one settings screen, the fragment named by the intent, under the settings toolbar: by default
 * the list of the settings screens, each of which opens in its place.
 */
@AndroidEntryPoint
class SettingsActivity : Hilt_SettingsActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = SettingsActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.settingsToolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The toolbar's navigation arrow simply closes this activity.
        binding.settingsToolbar.setNavigationOnClickListener { finish() }
        // On re-creation the fragment manager restores the screen itself.
        if (savedInstanceState == null) {
            // Requires the SCREEN extra, which open() always sets; starting this activity without
            // it throws here. The fragment is built by class name through the fragment factory.
            val screen = supportFragmentManager.fragmentFactory.instantiate(classLoader, intent.getStringExtra(SCREEN)!!)
            supportFragmentManager.beginTransaction().replace(R.id.settings, screen).commit()
        }
    }

    /** The account picker that turning the cloud on opens (Cloud.debut): the cloud connects with the account chosen. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val account = data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
        // All three conditions must hold, so a cancelled picker or a result without an account
        // name changes nothing.
        if (requestCode == PoiCategoryListActivity.REQUEST_ACCOUNT_PICKER && resultCode == RESULT_OK && account != null) {
            // Stores the name under Cloud.PREF_ACCOUNT_NAME in the default preferences so that it
            // persists.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString(Cloud.PREF_ACCOUNT_NAME, account).apply()
            Cloud.getInstance().setUpCredential(account)
            DatabaseManagerCloud.creationStructureTelvarelCloud(1, true)
        }
    }

    /** The list of the settings screens. */
    class Screens : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) =
            setPreferencesFromResource(R.xml.settings_preferences, rootKey)
    }

    companion object {
        private const val SCREEN = "SCREEN"

        @JvmStatic
        @JvmOverloads
        fun open(context: Context, screen: Class<out Fragment> = Screens::class.java) {
            context.startActivity(Intent(context, SettingsActivity::class.java).putExtra(SCREEN, screen.name))
        }
    }
}
