/*
 * Waits 1.5 seconds, then runs the given callback once.
 */
package com.lanbeza.appgschat

import kotlinx.coroutines.delay

suspend fun notificarContactoAgregado(onContactoAgregado: () -> Unit) {
    delay(1500)
    onContactoAgregado()
}
