package com.telvarel.common.presentation

import com.telvarel.settings.BooleanSetting
import com.telvarel.settings.data.SettingsRepository

/**
 * Formats with grouping and four decimals, e.g. 12345.5 becomes "12,345.5000 ha" in an English
 * locale.
 */
fun Double.toSurface() = "%,.4f ha".format(this)

// Converts a distance in meters to nautical miles or kilometers, depending on the setting
fun Double.toDistance() = if (SettingsRepository.get(BooleanSetting.SHOW_NAUTICAL_MILES)) "%,.2f mn".format(this * 0.0005399568034557236) else "%,.2f km".format(this * 0.001)
