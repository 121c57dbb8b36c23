/*
 * Shows the cloud storage settings screen and lets Cloud prepare its preferences. It then sends
 * each toggle of the cloud-enabled switch to Cloud, together with the activity and the switch
 * itself.
 */
package com.telvarel.settings.presentation

import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.telvarel.Cloud
import com.telvarel.R
import com.telvarel.settings.BooleanSetting
import com.telvarel.util.StringUtil

/**
 * Cloud storage settings fragment
 */
class CloudStoragePreferenceFragment : BasePreferenceFragment() {

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    setPreferencesFromResource(R.xml.cloud_storage_preferences, rootKey)
    initCloudActiveSetting()
  }

  private fun initCloudActiveSetting() {
    // Any exception from initialization is only logged, so the switch listener below is still
    // attached.
    try {
      Cloud.getInstance().initializePreference(activity, this)
    } catch (exception: Exception) {
      logger.trace(StringUtil.traceStackTrace(exception))
    }
    val cloudActiveSetting: SwitchPreferenceCompat? = findPreference<SwitchPreferenceCompat>(
      BooleanSetting.CLOUD_ENABLED.key)
    // If the XML has no switch under this key, no listener is attached and no error is raised.
    if (cloudActiveSetting != null) {
      cloudActiveSetting.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
        val newValue: Boolean = newValue as Boolean
        logger.info("CLOUD - User changes cloud active setting: $newValue")
        Cloud.getInstance()
          .handleCloudActiveSettingChange(newValue, activity, cloudActiveSetting)
        // Returning true accepts the change, so the switch stores its new value after Cloud has
        // handled it.
        true
      }
    }
  }
}
