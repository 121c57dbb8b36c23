/*
 * Counts whole days elapsed since the Unix epoch on the system clock.
 */
package com.telvarel.common

const val DAY_IN_MILLIS = 1000 * 60 * 60 * 24L

fun todayInLong(): Long {
    return getSystemTime() / DAY_IN_MILLIS
}


fun getSystemTime(): Long = System.currentTimeMillis()
