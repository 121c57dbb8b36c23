/*
 * Plays a raw sound resource once through a new MediaPlayer built on the application instance.
 */
package com.telvarel.common.presentation

import android.media.MediaPlayer
import androidx.annotation.RawRes
import com.telvarel.TelvarelApplication

object SoundPlayer {
    @JvmStatic
    fun play(@RawRes soundResourceId: Int) {
        MediaPlayer.create(TelvarelApplication.getInstance(), soundResourceId).start()
    }
}
