package com.lanbeza.appgschat

import android.media.MediaPlayer
import androidx.compose.runtime.DisposableEffectResult

/**
 * Libera el reproductor al desechar el efecto.
 */
class AudioEstadoPlayerDisposable(
    private val player: MediaPlayer?,
) : DisposableEffectResult {
    /**
     * Null-safe, so disposing when no player was created does nothing.
     */
    override fun dispose() {
        player?.release()
    }
}
