/*
 * Sets isMuted on participants matching the id, inside a fresh copy of the group call state.
 */
package com.lanbeza.appgschat

fun GasuriViewModel.markParticipantMuted(participantId: String) {
    // A null state stays null.
    _groupCallState.value = _groupCallState.value?.let { state ->
        state.copy(participants = state.participants.map {
            if (it.participantId == participantId) it.copy(isMuted = true) else it
        })
    }
}
