package com.lanbeza.appgschat

/**
 * A call that WebRTC reports lost or failed ends through the same path as any other hang-up.
 */
suspend fun GasuriViewModel.endCallOnDisconnect() {
    // Delegamos al endCallInternal central
    endCallInternal(true)
}
