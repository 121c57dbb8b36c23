/*
 * Reads wall-clock milliseconds and shifts timestamps by whole 24-hour days.
 */
package com.telvarel.common.domain

import java.util.Date

fun getNow(): Long {
    return Date().time
}

private const val DAY_IN_LONG = 1000 * 60 * 60 * 24L
/**
 * Int days times a Long constant stays Long: plusDays(2) adds 172,800,000.
 */
fun Long.plusDays(days: Int): Long = this + days * DAY_IN_LONG
fun Long.minusDays(days: Int): Long = this - days * DAY_IN_LONG
