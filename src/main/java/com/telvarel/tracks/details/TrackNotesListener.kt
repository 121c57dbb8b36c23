package com.telvarel.tracks.details

/*
To track the event when Notes are changed in a track
 */
interface TrackNotesListener {
    /**
     * Called with the full edited text, which may be empty.
     */
    fun notesChanged(notes: String)
}
