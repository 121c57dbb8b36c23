/*
 * Sets up the map settings screen and forwards each change to the map and coordinate singletons.
 * After inflating the XML, it refreshes Geo_coords and applies the stored screen resolution to
 * ModeleCartes. It then attaches listeners for resolution, avalanche data, default coordinates,
 * Lambert, UTM and MGRS.
 */
package com.telvarel.settings.presentation

import android.content.Intent
import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.telvarel.DataAvalanche
import com.telvarel.Geo_coords
import com.telvarel.TelvarelActivity
import com.telvarel.ModeleCartes
import com.telvarel.R
import com.telvarel.settings.BooleanSetting
import com.telvarel.settings.IntSetting
import com.telvarel.settings.data.SettingsRepository

class MapPreferenceFragment : BasePreferenceFragment() {
  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    setPreferencesFromResource(R.xml.map_preferences, rootKey)
    Geo_coords.change_prefs()
    setupScreenResolution()
    setupDataAvalanche()
    initDefaultCoordinates()
    initLambert()
    initUtm()
    initMgrs()
  }

  private fun setupScreenResolution() {
    // The stored resolution is pushed to ModeleCartes before the listener is set, so it applies
    // even if the user never changes it.
    ModeleCartes.setScreenResolution(SettingsRepository.get(IntSetting.SCREEN_RESOLUTION))
    val screenResPref = findPreference<ListPreference>(IntSetting.SCREEN_RESOLUTION.key)!!
    screenResPref.onPreferenceChangeListener =
      Preference.OnPreferenceChangeListener { _, newValue ->
        ModeleCartes.setScreenResolution((newValue as String).toInt())
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance of the main
        // activity in the task, which includes this settings screen when that instance is below
        // it.
        val intent = Intent(activity, TelvarelActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        activity?.startActivity(intent)
        true
      }
  }

  private fun setupDataAvalanche() {
    val dataAvalanchePref = findPreference<SwitchPreferenceCompat>(
      BooleanSetting.DATA_AVALANCHE_ENABLED.key)
    // Every listener in this fragment returns true, so each new value is stored after its
    // singleton has been told.
    dataAvalanchePref?.onPreferenceChangeListener =
      Preference.OnPreferenceChangeListener { _, newValue ->
        DataAvalanche.setDataAvalanche(newValue as Boolean)
        true
      }
  }

  private fun initDefaultCoordinates() {
    val defaultCoordPref = findPreference<ListPreference>(
      IntSetting.DEFAULT_COORDINATES.key)
    defaultCoordPref?.onPreferenceChangeListener =
      Preference.OnPreferenceChangeListener { _, newValue ->
        Geo_coords.setDefaultCoordinates((newValue.toString().toInt()))
        Geo_coords.change_prefs()
        true
      }
  }

  private fun initLambert() {
    val lambertCodePref = findPreference<ListPreference>(IntSetting.LAMBERT.key)
    lambertCodePref?.onPreferenceChangeListener =
      Preference.OnPreferenceChangeListener { _, newValue ->
        Geo_coords.setLambert(newValue.toString().toInt())
        true
      }
  }

  private fun initUtm() {
    val utmPref = findPreference<SwitchPreferenceCompat>(BooleanSetting.UTM_ENABLED.key)
    utmPref?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
      Geo_coords.setUtmActive(newValue.toString().toBoolean())
      true
    }
  }

  private fun initMgrs() {
    val mgrsPref = findPreference<SwitchPreferenceCompat>(BooleanSetting.MGRS_ENABLED.key)
    mgrsPref?.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
      Geo_coords.setMgrsActive(newValue.toString().toBoolean())
      Geo_coords.change_prefs()
      true
    }
  }
}
