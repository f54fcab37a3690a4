/*
 * Adds a peer to the call manager and, on the main thread, to the call-state participant list.
 */
package com.lanbeza.appgschat

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun agregarParticipanteLlamada(
    gcm: GroupCallManager,
    peerId: String,
    model: GasuriViewModel,
    nombre: String
) {
    gcm.addParticipant(peerId, true)
    model.viewModelScope.launch(Dispatchers.Main) {
        // A null state skips the copy and its argument, so it stays null.
        model._groupCallState.value = model._groupCallState.value?.copy(
            participants = model._groupCallState.value!!.participants + GroupCallParticipant(peerId, nombre)
        )
    }
}
