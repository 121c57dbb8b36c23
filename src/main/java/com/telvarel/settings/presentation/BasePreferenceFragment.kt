/*
 * Abstract base for the settings screens that gives each subclass a logger and defers view
 * creation to the superclass.
 */
package com.telvarel.settings.presentation

import android.os.Bundle
import android.view.View
import androidx.preference.PreferenceFragmentCompat
import com.telvarel.Logger

abstract class BasePreferenceFragment : PreferenceFragmentCompat() {
    /**
     * javaClass is the runtime subclass, so log lines name the concrete fragment.
     */
    protected val logger: Logger = Logger.getLogger(this.javaClass)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
