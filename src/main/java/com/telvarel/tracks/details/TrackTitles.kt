/*
 * Holds the title and subtitle that pass into and out of the title editing sheet.
 */
package com.telvarel.tracks.details

data class TrackTitles(
    val title: String,
    val subtitle: String,
)
