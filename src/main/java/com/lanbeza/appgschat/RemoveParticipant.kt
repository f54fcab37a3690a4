/*
 * Drops every participant with a matching id from a copied group call state.
 */
package com.lanbeza.appgschat

fun GasuriViewModel.removeParticipant(participantId: String) {
    // A null state stays null.
    _groupCallState.value = _groupCallState.value?.let { state ->
        state.copy(
            participants = state.participants.filter { it.participantId != participantId }
        )
    }
}
