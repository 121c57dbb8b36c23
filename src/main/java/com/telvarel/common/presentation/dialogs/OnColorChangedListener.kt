/*
 * Callback that receives the TrackColor picked in the colour selection sheet.
 */
package com.telvarel.common.presentation.dialogs

import com.telvarel.tracks.details.TrackColor

interface OnColorChangedListener {

    fun onColorChanged(trackColor: TrackColor)
}
