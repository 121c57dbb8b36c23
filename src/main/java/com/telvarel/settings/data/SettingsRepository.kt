/*
 * Reads and writes typed settings through the preferences inherited from BasePreferenceRepository,
 * and commits each write synchronously. For each value type, a list names the settings that are
 * stored as text. The typed get and set methods check that list first, then either convert through
 * a string or use the native typed accessor. A setting therefore round-trips only when it is
 * written and read through the same typed pair. The overloads that take a key skip the lists
 * altogether, so callers must pick the encoding themselves.
 */
package com.telvarel.settings.data

import com.telvarel.Logger
import com.telvarel.common.data.BasePreferenceRepository
import com.telvarel.settings.BooleanSetting
import com.telvarel.settings.FloatSetting
import com.telvarel.settings.IntSetting
import com.telvarel.settings.LongSetting
import com.telvarel.settings.Setting
import com.telvarel.settings.StringSetting

/**
 * This Repository handles encoded types (int as string, etc)
 */
object SettingsRepository : BasePreferenceRepository() {
    /**
     * Passed as the tag argument to most logger calls below.
     */
    private const val SETTINGS_LOG = "SETTINGS"
    private val logger = Logger.getLogger(SettingsRepository::class.java)

    /**
     * Settings in this list are stored as decimal strings. get parses the stored text with toInt,
     * so non-numeric stored text throws NumberFormatException.
     */
    private val INT_SETTINGS_AS_STRING = listOf(
        IntSetting.LOCATION_DISTANCE,
        IntSetting.LOCATION_PERIOD,
        IntSetting.LAMBERT,
        IntSetting.DEFAULT_COORDINATES,
        IntSetting.SDRAM_THRESHOLD,

        IntSetting.INITIAL_ZOOM,
        IntSetting.CUSTOM_CURSOR_COLOR,
        IntSetting.SCREEN_RESOLUTION,
        IntSetting.SCREEN_ROTATION,
        IntSetting.USER_POI_COLOR,
        IntSetting.ALTITUDE_FILTER,
        IntSetting.ALTITUDE_SENSOR,
        IntSetting.TRACK_COLOR,
        IntSetting.CADASTRE_COLOR,
        IntSetting.SORT_CRITERION,
        IntSetting.OPENGL_CONF,
        IntSetting.GESTURE_3D,
    )

    private val FLOAT_SETTINGS_AS_STRING = listOf(FloatSetting.DISTANCE_FROM_TRACK)

    private val LONG_SETTINGS_AS_STRING = listOf(
        LongSetting.CHECK_NEWS_DATE,
        LongSetting.READ_NEWS_DATE,
    )

    /**
     * This list is empty, so every boolean setting currently uses native boolean storage.
     */
    private val BOOLEAN_SETTINGS_AS_STRING = listOf<BooleanSetting>()

    /**
     * Checks only whether the key exists, not which type it is stored as.
     */
    @JvmStatic fun contains(setting: Setting) = contains(setting.key)
    @JvmStatic fun contains(key: String) = preferences.contains(key)


    // Int
    @JvmStatic
    fun get(setting: IntSetting): Int {
        // The default is turned into text first so getString can fall back to it. For example,
        // when INITIAL_ZOOM is absent, the fallback "12" is returned and parsed back to 12.
        val value = if (INT_SETTINGS_AS_STRING.contains(setting)) getString(setting.key, setting.default.toString()).toInt()
        else getInt(setting.key, setting.default)
        logger.verbose("SETTINGS - Read setting $setting, value: $value")
        return value
    }

    /**
     * Reads a native int only. On Android, a key that holds a string makes getInt throw
     * ClassCastException.
     */
    @JvmOverloads @JvmStatic
    fun getInt(key: String, def: Int = 0) =
        preferences.getInt(key, def)

    /**
     * Chooses the same encoding that get(IntSetting) expects, so the written value reads back
     * unchanged. The result is the commit outcome.
     */
    @JvmStatic
    fun set(setting: IntSetting, value: Int) =
        if (INT_SETTINGS_AS_STRING.contains(setting))
            set(setting.key, value.toString())
        else set(setting.key, value)

    @JvmStatic
    fun set(key: String, value: Int): Boolean {
        val preferences = preferences
        val edit = preferences.edit()
        edit.putInt(key, value)
        // commit writes synchronously and returns false if the write did not reach storage.
        return edit.commit()
    }

    /**
     * Writes the decimal text form, the layout that get(IntSetting) parses for string-encoded
     * settings.
     */
    @JvmStatic
    fun setAsString(key: String, value: Int): Boolean {
        val preferences = preferences
        val edit = preferences.edit()
        edit.putString(key, value.toString())
        return edit.commit()
    }

    /**
     * When the key is missing, def is converted to text and parsed back into def. Any failure,
     * such as unparsable text or a stored value that is not a string, is logged and yields 0
     * regardless of def.
     */
    @JvmOverloads @JvmStatic fun getAsInt(key: String, def: Int = 0) =
        try {
            val s = preferences.getString(key, def.toString())
            s!!.toInt()
        } catch (e : Exception) {
            logger.error(SETTINGS_LOG, "Error trying to load int value: $key from shared preferences")
            0
        }

    // String
    @JvmStatic fun get(setting: StringSetting): String = getString(setting.key, setting.default)

    /**
     * Falls back to def both when the key is absent and when the stored value is null. Every read
     * is logged under the SETTINGS tag.
     */
    private fun getString(key: String, def : String): String {
        val value = preferences.getString(key, def)
        // Never write the beacon password to the log
        val shown = if (key == StringSetting.BEACON_PASSWORD.key) "***" else value
        if (value != null) logger.verbose(SETTINGS_LOG, "Read setting $key, value: $shown")
        else logger.error(SETTINGS_LOG, "Can't read $key!")
        return value ?: def
    }

    @JvmStatic fun set(setting: StringSetting, value: String) = set(setting.key, value)

    /**
     * Also used by set(IntSetting) and set(BooleanSetting) for their string-encoded forms.
     */
    private fun set(key: String, value: String): Boolean {
        val preferences = preferences
        val edit = preferences.edit()
        edit.putString(key, value)
        return edit.commit()
    }

    // Float

    @JvmStatic fun get(setting: FloatSetting): Float {
        val value = if (FLOAT_SETTINGS_AS_STRING.contains(setting))
            // toFloatOrNull lets malformed text fall back to the default instead of throwing. For
            // example, stored "abc" returns 0F for DISTANCE_FROM_TRACK.
            getString(setting.key, setting.default.toString()).toFloatOrNull() ?: setting.default
        else preferences.getFloat(setting.key, setting.default)
        logger.verbose(SETTINGS_LOG, "Read setting $setting, value: $value")
        return value
    }

    // Long

    @JvmStatic
    fun get(setting: LongSetting): Long {
        // Both long settings take this branch. Malformed stored text makes toLong throw
        // NumberFormatException.
        val value = if (LONG_SETTINGS_AS_STRING.contains(setting)) getString(setting.key, setting.default.toString()).toLong()
        else preferences.getLong(setting.key, setting.default)
        logger.verbose(SETTINGS_LOG, "Read setting $setting, value: $value")
        return value
    }

    @JvmStatic
    fun set(setting: LongSetting, value: Long): Boolean {
        val preferences = preferences
        val edit = preferences.edit()
        // Picks string or native long inside a single edit, matching the branch that
        // get(LongSetting) takes.
        if (LONG_SETTINGS_AS_STRING.contains(setting)) edit.putString(setting.key, value.toString())
        else edit.putLong(setting.key, value)
        return edit.commit()
    }

    // Boolean

    @JvmStatic fun get(setting: BooleanSetting): Boolean {
        val value = if (BOOLEAN_SETTINGS_AS_STRING.contains(setting))
            // Only the exact text "1" counts as true, matching the "1"/"0" that
            // set(BooleanSetting) writes.
            getString(setting.key, setting.default.toString()) == "1"
        else getBoolean(setting.key, setting.default)
        logger.verbose(SETTINGS_LOG, "Read setting $setting, value: $value")
        return value
    }

    @JvmOverloads @JvmStatic
    fun getBoolean(key: String, def: Boolean = false): Boolean {
        val value = preferences.getBoolean(key, def)
        logger.verbose(SETTINGS_LOG, "Read setting $key, value: $value")
        return value
    }

    @JvmStatic
    fun set(setting: BooleanSetting, value: Boolean) =
        if (BOOLEAN_SETTINGS_AS_STRING.contains(setting))
            set(setting.key, if (value) "1" else "0")
        else set(setting.key, value)

    @JvmStatic
    fun set(key: String, value: Boolean): Boolean {
        val preferences = preferences
        val edit = preferences.edit()
        edit.putBoolean(key, value)
        return edit.commit()
    }
}
