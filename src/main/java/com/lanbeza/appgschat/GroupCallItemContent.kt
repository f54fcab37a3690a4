/*
 * Draws one cell of the group call grid by taking the participant at the given index and rendering
 * its tile with the current EGL context and the call's video flag.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import org.webrtc.EglBase
import org.webrtc.SurfaceViewRenderer

/** Contenido de cada celda de `items()` en la cuadrícula de la llamada grupal. */
@Composable
fun LazyGridItemScope.GroupCallItemContent(
    items: List<GroupCallParticipant>,
    index: Int,
    callState: GroupCallState,
    remoteVideoSinks: MutableMap<String, SurfaceViewRenderer>,
    viewModel: GasuriViewModel,
    eglContextState: State<EglBase.Context?>
) {
    val participant = items[index]
    // Reused while the sink map and view model stay the same, so recompositions keep one callback
    // rather than building a new one.
    val onVideoSinkReady = remember(remoteVideoSinks, viewModel) {
        RemoteVideoSinkCallback(remoteVideoSinks, viewModel)
    }
    TileParticipante(
        participant,
        eglContextState.value,
        callState.isVideo,
        onVideoSinkReady
    )
}
