package com.telvarel.tracks.details

import android.content.Context

import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.telvarel.TelvarelApplication
import com.telvarel.R
import com.telvarel.settings.IntSetting
import com.telvarel.settings.data.SettingsRepository

/*
This enum describes the 10 colors to be used for tracks.
@StringRes labelId: id of a string representing a functional label (like "grey" or "green").

@ColorRes  code : resource id of the color itself.

@param iphId numeric code of the color, as stored in the TRACK_COLOR setting.
MAGENTA = 1, JAUNE = 2, ROUGE = 3, ORANGE = 4, BLEUFONCE = 5, TURQUOISE = 6, GRIS = 7, MARRON = 8, MAUVE = 9, VERT = 10
* */
enum class TrackColor(@StringRes val labelId: Int, @ColorRes val code: Int, val iphId: Int) {
        /**
         * Declaration order sets values() order, which lookups scan; iphId values must stay
         * unique, 1 to 10.
         */
        GREEN (R.string.color_green, R.color.track_green,10),
        BLUE (R.string.color_blue, R.color.track_blue, 5),
        CYAN (R.string.color_cyan, R.color.track_cyan, 6),
        GREY (R.string.color_grey, R.color.track_grey, 7),
        ORANGE (R.string.color_orange, R.color.track_orange,4),
        MAGENTA (R.string.color_magenta, R.color.track_magenta,1),
        YELLOW (R.string.color_yellow,R.color.track_yellow,2),
        RED (R.string.color_red, R.color.track_red,3),
        BROWN(R.string.color_brown, R.color.track_brown,8),
        PURPLE(R.string.color_purple, R.color.track_purple,9);

        @ColorInt
        @JvmOverloads
        fun getColorInt(context: Context = TelvarelApplication.getAppContext()): Int =
                ContextCompat.getColor(context, code)

        companion object {
                @JvmStatic
                fun getUserTrackColor(): TrackColor =
                        getFromIphCode(SettingsRepository.get(IntSetting.TRACK_COLOR))

                @JvmStatic
                fun getFromIphCode (index: Int) : TrackColor = values().firstOrNull { it.iphId == index } ?: GREEN

        }
}
