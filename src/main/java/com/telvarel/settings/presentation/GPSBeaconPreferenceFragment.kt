/*
 * Builds the GPS and beacon settings screen and links three of its preferences to the app's
 * position and centre logic. After inflating the XML, it calls changePreferences on Centre_info
 * and Position. It then attaches listeners for altitude correction, the altitude sensor and the
 * location service. Each listener returns true, so the new value is stored.
 */
package com.telvarel.settings.presentation

import android.content.Intent
import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.telvarel.Centre_info
import com.telvarel.TelvarelCalibrationActivity
import com.telvarel.Position
import com.telvarel.R
import com.telvarel.settings.BooleanSetting
import com.telvarel.settings.IntSetting

class GPSBeaconPreferenceFragment : BasePreferenceFragment() {
  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    setPreferencesFromResource(R.xml.gps_beacon_preferences, rootKey)
    Centre_info.changePreferences()
    Position.changePreferences()
    initAltitudeCorrection()
    initAltitudeSensor()
    initLocationService()
  }

  private fun initAltitudeSensor() {
    // The !! means a key missing from the XML throws when the screen is created.
    val altitudeSensorPref = findPreference<ListPreference>(IntSetting.ALTITUDE_SENSOR.key)!!
    altitudeSensorPref.onPreferenceChangeListener =
      Preference.OnPreferenceChangeListener { _, newValue ->
        if (newValue == "1") {
          val intent = Intent(activity, TelvarelCalibrationActivity::class.java)
          startActivity(intent)
        }
        true
      }
  }

  private fun initAltitudeCorrection() {
    val altitudeCorrectionPref = findPreference<SwitchPreferenceCompat>(
      BooleanSetting.ALTITUDE_CORRECTION.key)!!
    altitudeCorrectionPref.onPreferenceChangeListener =
      Preference.OnPreferenceChangeListener { _, _ ->
        Centre_info.changePreferences()
        true
      }
  }

  private fun initLocationService() {
    val locationServicePref = findPreference<SwitchPreferenceCompat>(
      BooleanSetting.LOCATION_SERVICE.key)!!
    locationServicePref.onPreferenceChangeListener =
      Preference.OnPreferenceChangeListener { _, newValue ->
        Position.changeLocationService(newValue as Boolean)
        true
      }
  }

}
