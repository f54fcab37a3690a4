package com.lanbeza.appgschat

import org.webrtc.SurfaceViewRenderer
import org.webrtc.VideoSink

/**
 * Callback `onVideoSinkReady: (String, VideoSink) -> Unit` de cada tile:
 * guarda el renderer del participante y lo registra en el ViewModel.
 */
internal class RemoteVideoSinkCallback(
    private val remoteVideoSinks: MutableMap<String, SurfaceViewRenderer>,
    private val viewModel: GasuriViewModel
) : (String, VideoSink) -> Unit {
    override fun invoke(participantId: String, sink: VideoSink) {
        // The cast assumes every tile hands over a SurfaceViewRenderer; any other VideoSink throws
        // ClassCastException here.
        remoteVideoSinks[participantId] = sink as SurfaceViewRenderer
        // Stored locally first so the renderer stays reachable under the same participant id that
        // the ViewModel receives.
        viewModel.setGroupRemoteVideoSink(participantId, sink)
    }
}
