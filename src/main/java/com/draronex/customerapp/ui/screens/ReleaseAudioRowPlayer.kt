/*
 * Releases the held MediaPlayer when its DisposableEffect leaves composition or restarts because
 * its keys change.
 */
package com.draronex.customerapp.ui.screens

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult

class ReleaseAudioRowPlayer(
    private val mediaPlayer: MediaPlayer
) : DisposableEffectResult {
    override fun dispose() {
        mediaPlayer.release()
    }
}
