/*
 * Version constants; LONG_APP_VERSION embeds APP_VERSION between a fixed prefix and a suffix.
 */
package com.telvarel.common.domain

const val APP_VERSION: String = "11.0.5-A"

const val LONG_APP_VERSION = "Android $APP_VERSION - 319"
