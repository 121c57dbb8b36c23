/*
 * Supplies the text helpers for GPX export: a fixed-format coordinate printer, a UTC timestamp
 * printer, and the GPX template whose ten %s slots getGpxFrom fills in order.
 */
@file:JvmName("WaypointGPXExporterKt")

package com.telvarel.share

import android.icu.text.DecimalFormat
import android.icu.text.DecimalFormatSymbols
import android.icu.text.SimpleDateFormat
import android.icu.util.TimeZone

import java.util.Date
import java.util.Locale

fun formatCoordinate(coordinate: Float): String {
    val decimalSeparatorSymbol = '.'
    val symbol = DecimalFormatSymbols.getInstance(Locale.US)
    symbol.decimalSeparator = decimalSeparatorSymbol
    // Locale.US symbols keep a dot separator whatever the device locale. The pattern prints two to
    // six decimals, so 48.5f gives 48.50 and 0.125f gives 0.125.
    val df = DecimalFormat("0.00####", symbol)
    return df.format(coordinate)
}

/**
 * Takes epoch milliseconds, so 0 formats as 1970-01-01T00:00:00Z.
 */
internal fun getDatetimeFormatted(time: Long) = Date(time).let {
    val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
    // The literal 'Z' marks the time as UTC
    sdf.timeZone = TimeZone.getTimeZone("UTC")
    sdf.format(it)
}

/**
 * Slots are filled by position: creator, file name, metadata time, lat, lon, waypoint time, name,
 * comment, description, group. Reordering them means reordering the format arguments, and any
 * literal percent sign must be written as %%.
 */
const val gpxTemplate = """<?xml version="1.0"?>
<gpx
    xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
    xmlns="http://www.topografix.com/GPX/1/1"
    xsi:schemaLocation="http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd"
    version="1.1"
    creator="%s http://waypoint-maker.example/">                              <!-- App version. Ex: Iphigénie-Android 10.3.8-A - 227 -->
    <metadata>
        <name><![CDATA[[%s]]]></name>                                        <!-- File name -->
        <author><name><![CDATA[Mobile User]]></name></author>
        <time>%s</time>                                                      <!-- Formatted time. Ex: 2022-10-14T13:47:13Z -->
    </metadata>
      <wpt lat="%s" lon="%s">                                                <!-- lat --> <!-- lon -->
        <time>%s</time>                                                      <!-- Formatted time. Ex: 2022-10-14T13:47:13Z -->
        <name><![CDATA[%s]]></name>                                          <!-- Displayed waypoint name -->
        <cmt><![CDATA[%s]]></cmt>                                            <!-- Waypoint subtitle. Default is "lat lon" -->
        <desc><![CDATA[%s]]></desc>                                          <!-- Note -->  
        <link href="urn:ipg_rep:dt=1665740918.306000;coul=18446462603027742720"/>
        <sym>Rep_manuel</sym>
        <type><![CDATA[%s]]></type>                                     <!-- Group -->
      </wpt>
</gpx>
"""
