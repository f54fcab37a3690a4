/*
 * Sets a participant's hasVideo flag from whether a video track is present, by rebuilding the
 * group call state.
 */
package com.lanbeza.appgschat

import org.webrtc.VideoTrack

internal suspend fun GasuriViewModel.markParticipantHasVideo(
    participantId: String,
    track:         VideoTrack?
) {
    _groupCallState.value = _groupCallState.value?.let { state ->
        state.copy(
            participants = state.participants.map { p ->
                if (p.participantId == participantId)
                    // A null track clears hasVideo, so the same call also marks video as gone.
                    p.copy(hasVideo = track != null)
                else p
            }
        )
    }
}
