/*
 * Emits a timeout event to the UI, then ends the call.
 */
package com.lanbeza.appgschat

internal suspend fun GasuriViewModel.endCallOnTimeout() {
    _uiEvents.emit("CALL_TIMEOUT")
    endCallInternal(true)
}
