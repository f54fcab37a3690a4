/*
 * After three seconds, reconnects to the server unless already connected.
 */
package com.lanbeza.appgschat

import kotlinx.coroutines.delay

suspend fun GasuriViewModel.reconnectIfNotConnected() {
    delay(3000)
    if (_connectionState.value != ConnectionState.Connected) {
        conectarConServidor()
    }
}
