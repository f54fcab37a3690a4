/*
 * Records only whether a participant has video; the track itself is only checked for null.
 */
package com.lanbeza.appgschat

import org.webrtc.VideoTrack

fun GasuriViewModel.setParticipantTrack(participantId: String, track: VideoTrack?) {
    // A null state stays null.
    _groupCallState.value = _groupCallState.value?.let { state ->
        state.copy(participants = state.participants.map {
            if (it.participantId == participantId) it.copy(hasVideo = track != null) else it
        })
    }
}
