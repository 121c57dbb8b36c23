/*
 * Turns coordinate lists into the pipe-joined strings the altimetry queries take, with each value
 * fixed to 7 decimals and a dot: [45.5, 6.12345678] gives "45.5000000|6.1234568".
 */
@file:JvmName("IgnElevationRepositoryKt")

package com.telvarel.ign.elevation

import com.telvarel.common.domain.Coordinates
import java.util.Locale

fun List<Coordinates>.toLats(): List<Double> = map { it.latitude }

fun List<Coordinates>.toLons(): List<Double> = map { it.longitude }

fun List<Double>.toApi() = joinToString(separator = "|") { it.toRoundedString() }

fun Double.toRoundedString() =
    String.format(Locale.US, "%.7f", this)
