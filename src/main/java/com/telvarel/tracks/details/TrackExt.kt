package com.telvarel.tracks.details

import android.content.Context

import com.telvarel.Cont_trace

/*
Translation of track color code into TrackColor
 */
fun Cont_trace.getTrackColor(context: Context): TrackColor? =
        TrackColor.values().firstOrNull { it.getColorInt(context) == color }
