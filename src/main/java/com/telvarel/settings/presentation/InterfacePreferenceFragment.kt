/*
 * Sets up the interface settings screen: units, backlight, rotation, cursor and track colours, and
 * the route-distance field. onCreatePreferences inflates the XML and runs each setup step. Each
 * step reads current values from SettingsRepository or app singletons and attaches listeners that
 * push changes back to them. onViewCreated sets the keyboard type for one text preference.
 */
package com.telvarel.settings.presentation

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.Toast
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SwitchPreferenceCompat
import com.telvarel.TelvarelActivity
import com.telvarel.ModeleCartes
import com.telvarel.R
import com.telvarel.Reticule
import com.telvarel.common.presentation.dialogs.OnColorChangedListener
import com.telvarel.common.presentation.dialogs.SelectColorBottomSheet
import com.telvarel.settings.BooleanSetting
import com.telvarel.settings.IntSetting
import com.telvarel.settings.data.SettingsRepository
import com.telvarel.tracks.details.TrackColor

/**
 * These are the entry values of the units list; only the boolean SHOW_NAUTICAL_MILES is kept, and
 * these strings map to and from it.
 */
private const val METRIC = "metric"
private const val NAUTICAL = "nautical"

class InterfacePreferenceFragment : BasePreferenceFragment() {

  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    setPreferencesFromResource(R.xml.interface_preferences, rootKey)
    ModeleCartes.changePreferences()
    setupBacklightConfirmationToasts()
    setupScreenRotation()
    setupCursorColor()
    setupTrackColor()
    setupUnits()
  }

  private fun setupUnits() {
    // Entries and the selected value are set in code each time the screen opens, and the value is
    // derived from the stored boolean; for example, true selects "nautical".
    findPreference<ListPreference>("miles_as_list")?.apply {
      entries = arrayOf(
        getString(R.string.preference_interface_units_metric),
        getString(R.string.preference_interface_units_nautical)
      )
      entryValues = arrayOf(METRIC, NAUTICAL)

      value = if (SettingsRepository.get(BooleanSetting.SHOW_NAUTICAL_MILES)) {
        NAUTICAL
      } else {
        METRIC
      }

      onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
        SettingsRepository.set(BooleanSetting.SHOW_NAUTICAL_MILES, newValue.toString() == NAUTICAL)
        true
      }
    }
  }

  private fun setupBacklightConfirmationToasts() {
    // Only the toasts are added here; because the listener returns true, the switch still stores
    // its own value.
    val confirmationLampPref = findPreference<SwitchPreferenceCompat>("bloquer_retro_eclairage")
    confirmationLampPref?.onPreferenceChangeListener =
      Preference.OnPreferenceChangeListener { _, newValue ->
        if (newValue.toString().toBoolean()) {
          Toast.makeText(
            activity, resources.getString(R.string.retro_eclairage_permanent),
            Toast.LENGTH_LONG
          ).show()
        } else {
          Toast.makeText(
            activity,
            resources.getString(R.string.retro_eclairage_normal), Toast.LENGTH_LONG
          )
            .show()
        }
        true
      }
  }

  private fun setupScreenRotation() {
    val screenRotationPref = findPreference<ListPreference>(IntSetting.SCREEN_ROTATION.key)
    if (screenRotationPref != null) {
      screenRotationPref.onPreferenceChangeListener =
        Preference.OnPreferenceChangeListener { _, newValue ->
          when (newValue.toString().toInt()) {
            0 -> TelvarelActivity.getInstance()
              .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR)

            1 -> TelvarelActivity.getInstance()
              .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)

            2 -> TelvarelActivity.getInstance()
              .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
          }
          true
        }
    }
  }

  private fun setupCursorColor() {
    // The stored colour is applied to Reticule when the screen is built, not only when the setting
    // changes.
    val color = SettingsRepository.get(IntSetting.CUSTOM_CURSOR_COLOR)
    Reticule.setCursorColor(color)
    val cursorColorPref = findPreference<ListPreference>(IntSetting.CUSTOM_CURSOR_COLOR.key)!!
    cursorColorPref.onPreferenceChangeListener =
      Preference.OnPreferenceChangeListener { _, newValue ->
        Reticule.changeCursorColor(newValue as String)
        true
      }
  }

  private fun setupTrackColor() {
    val pref = findPreference<Preference>(IntSetting.TRACK_COLOR.key)
    if (pref != null) {
      // The track colour is not a list: its summary shows the current colour's label, and a click
      // opens a bottom sheet.
      pref.summary = pref.context.getString(TrackColor.getUserTrackColor().labelId)
      pref.onPreferenceClickListener = Preference.OnPreferenceClickListener {
        SelectColorBottomSheet.show(
          requireActivity().supportFragmentManager,
          object : OnColorChangedListener {
            override fun onColorChanged(selected: TrackColor) {
              // The choice is saved through SettingsRepository by the sheet's callback rather than
              // by the preference, so the summary must be refreshed here as well.
              SettingsRepository.set(IntSetting.TRACK_COLOR, selected.iphId)
              pref.summary = pref.context.getString(selected.labelId)
            }
          }
        )
        true
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    val distAlertAroundRoutePref =
      preferenceScreen.preferenceManager.findPreference<EditTextPreference>("d_ecart_route")
    distAlertAroundRoutePref?.let { preference ->
      preference.setOnBindEditTextListener { editText ->
        editText.inputType = InputType.TYPE_CLASS_PHONE
      }
    }

  }
}
