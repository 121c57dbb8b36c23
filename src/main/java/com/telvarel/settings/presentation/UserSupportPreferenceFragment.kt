/*
 * Loads the support preferences and makes a tap on the contact entry log the action and open a
 * support e-mail through the injected sender.
 */
package com.telvarel.settings.presentation

import android.os.Bundle
import androidx.preference.Preference
import com.telvarel.R
import com.telvarel.support.SupportEmailSender
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

/**
 * Support settings: contacting support by e-mail, with the system information attached.
 */
@AndroidEntryPoint
class UserSupportPreferenceFragment : Hilt_UserSupportPreferenceFragment() {

    @Inject
    lateinit var supportEmailSender: SupportEmailSender

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.user_support_preferences, rootKey)
        // The !! fails at once if the XML has no preference with this key. Returning true marks
        // the click as handled.
        findPreference<Preference>(CONTACT_SUPPORT)!!.setOnPreferenceClickListener {
            logger.info("SUPPORT", "User contacts support")
            supportEmailSender.send(requireContext())
            true
        }
    }
}

private const val CONTACT_SUPPORT = "contact_support"
