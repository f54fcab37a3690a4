/*
 * Removes a participant from the group call state by id.
 */
package com.lanbeza.appgschat

internal suspend fun GasuriViewModel.removeDisconnectedParticipant(participantId: String) {
    // Does nothing when there is no call state or the id is absent.
    _groupCallState.value = _groupCallState.value?.let { state ->
        state.copy(
            participants = state.participants.filter { it.participantId != participantId }
        )
    }
}
