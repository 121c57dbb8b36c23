package com.telvarel.tracks.details

/**
 * Receives the title and subtitle the user confirmed with OK in the title sheet.
 */
interface TrackTitlesListener {
    fun titlesChanged(titles: TrackTitles)
}
