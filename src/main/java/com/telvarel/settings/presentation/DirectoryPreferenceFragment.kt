/*
 * Inflates the directory settings screen from XML, with no listeners or extra setup.
 */
package com.telvarel.settings.presentation

import android.os.Bundle
import com.telvarel.R

class DirectoryPreferenceFragment : BasePreferenceFragment() {
  override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
    setPreferencesFromResource(R.xml.directory_preferences, rootKey)
  }
}
