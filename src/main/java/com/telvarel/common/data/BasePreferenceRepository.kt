/*
 * Base class for repositories on the default SharedPreferences; each access to context or
 * preferences calls the underlying getter again.
 */
package com.telvarel.common.data

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.telvarel.TelvarelApplication

abstract class BasePreferenceRepository {
    protected val context: Context get() = TelvarelApplication.getAppContext()

    val preferences: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(context)
}
