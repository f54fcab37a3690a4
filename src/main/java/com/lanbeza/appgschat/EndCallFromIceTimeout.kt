package com.lanbeza.appgschat

/**
 * An ICE timeout ends the call through the same path as any other hang-up.
 */
@Suppress("FunctionName")
suspend fun GasuriViewModel.endCallFromIceTimeout() {
    // Delegamos al endCallInternal central
    endCallInternal(true)
}
