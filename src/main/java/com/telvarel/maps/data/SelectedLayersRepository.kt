/*
 * Stores the user's map-layer selection as one string under a single preference key, and reports
 * whether a selection has been saved yet.
 */
package com.telvarel.maps.data

import com.telvarel.common.data.BasePreferenceRepository
import kotlin.jvm.JvmStatic

/**
 * Repository responsible for handling map layers selection
 */
object SelectedLayersRepository : BasePreferenceRepository() {

    /**
     * Changing this key would hide every selection already stored under the old key.
     */
    private const val SELECTED_LAYERS_PREFERENCE_KEY = "selection_couche"
    /**
     * Contains 10 and 11, the ids of FR_IGN_CLASSIQUE and SATELLITE_IGN in Layer.
     */
    private const val DEFAULT_SELECTED_LAYERS = "10,11"

    @JvmStatic
    fun hasUserSelections(): Boolean {
        // True only once the key has been written. getUserSelections cannot tell the two cases
        // apart, because it falls back to the default.
        return preferences.contains(SELECTED_LAYERS_PREFERENCE_KEY)
    }

    @JvmStatic
    fun getUserSelections(): String? {
        return preferences.getString(SELECTED_LAYERS_PREFERENCE_KEY, DEFAULT_SELECTED_LAYERS)
    }

    @JvmStatic
    fun getDefaultSelections(): String {
        return DEFAULT_SELECTED_LAYERS
    }

    @JvmStatic
    fun setUserSelection(selection: String) {
        val edit = preferences.edit()
        edit.putString(SELECTED_LAYERS_PREFERENCE_KEY, selection)
        // Without apply(), the put stays in the editor and is never saved.
        edit.apply()
    }
}
