/*
 * Sets hasAudio on the participant with the given id by rebuilding the group call state.
 */
package com.lanbeza.appgschat

internal suspend fun GasuriViewModel.markParticipantHasAudio(participantId: String) {
    // A null state stays null, and an unknown id leaves every participant unchanged.
    _groupCallState.value = _groupCallState.value?.let { state ->
        state.copy(
            participants = state.participants.map { p ->
                if (p.participantId == participantId) p.copy(hasAudio = true) else p
            }
        )
    }
}
