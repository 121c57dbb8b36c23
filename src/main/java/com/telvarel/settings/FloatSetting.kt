/*
 * Lists float preferences, each with its stored key and fallback value.
 */
package com.telvarel.settings

enum class FloatSetting(override val key: String, val default: Float) : Setting {
    DISTANCE_FROM_TRACK("d_ecart_route", 0F),
}
