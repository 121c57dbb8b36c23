/*
 * Settings screen that loads the cloud preferences from an XML resource and connects two of them
 * to the Cloud singleton. onCreatePreferences loads the resource first, because both init methods
 * look preferences up by key and the !! throws if one is missing. The switch and the command text
 * field each pass their new value to Cloud.
 */
package com.telvarel.settings.presentation

import android.os.Bundle

import androidx.preference.EditTextPreference
import androidx.preference.SwitchPreferenceCompat

import com.telvarel.Cloud
import com.telvarel.Logger
import com.telvarel.R
import com.telvarel.settings.BooleanSetting
import com.telvarel.settings.StringSetting
import com.telvarel.util.StringUtil

class CloudPreferenceFragment : BasePreferenceFragment() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.cloud_preferences, rootKey)
        initCloudActiveSetting()
        initCloudCommandSetting()
    }

    private fun initCloudActiveSetting() {
        // Setup errors are only traced, so the switch listener below is still attached when Cloud
        // initialization throws.
        try {
            Cloud.getInstance().initializePreference(this.activity, this)
        } catch (e: Exception) {
            logger.trace(StringUtil.traceStackTrace(e))
        }

        val cloudActiveSetting: SwitchPreferenceCompat =
                findPreference(BooleanSetting.CLOUD_ENABLED.key)!!
        cloudActiveSetting.setOnPreferenceChangeListener { _, newValue ->
                val newCloudActiveVal = newValue as Boolean
                logger.info("CLOUD - User changes cloud active setting: $newCloudActiveVal")
                Cloud.getInstance().handleCloudActiveSettingChange(newCloudActiveVal, this.activity, cloudActiveSetting)
                // Returning true lets the preference store the new value whatever Cloud does with
                // it.
                true
        }
    }

    private fun initCloudCommandSetting() {
        val cloudCommand: EditTextPreference = findPreference(StringSetting.CLOUD_COMMAND.key)!!
        cloudCommand.setOnPreferenceChangeListener { _, newValue ->
            val command = newValue as String
            Cloud.getInstance().handleCloudCommandSettingChange(command, this.activity)
            // Accepts the change, so the typed command is saved after Cloud handles it.
            true
        }
    }
}
