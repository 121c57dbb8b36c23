/*
 * Integer ids 0 to 3 that the CoordinatesFormat entries carry as id.
 */
package com.telvarel.coordinates

const val WGS_DECIMAL_FORMAT = 0

const val WGS_SEXAGESIMAL_FORMAT = 1

const val UTM_FORMAT = 2

const val MRGS_FORMAT = 3
