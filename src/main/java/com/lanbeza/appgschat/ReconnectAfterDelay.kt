/*
 * Waits the given milliseconds, then reconnects to the server unconditionally.
 */
package com.lanbeza.appgschat

import kotlinx.coroutines.delay

suspend fun GasuriViewModel.reconnectAfterDelay(delayMs: Long) {
    delay(delayMs)
    conectarConServidor()
}
