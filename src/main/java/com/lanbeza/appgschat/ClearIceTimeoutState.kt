package com.lanbeza.appgschat

/**
 * Cancels the pending ICE timeout and marks the active call ICE-connected.
 */
suspend fun GasuriViewModel.clearIceTimeoutState() {
    iceTimeoutJob?.cancel()
    iceTimeoutJob = null
    _activeCall.value = _activeCall.value?.copy(iceConnected = true)
}
