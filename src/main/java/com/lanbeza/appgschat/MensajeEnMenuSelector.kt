/*
 * Writes its captured message into mensajeEnMenu each time it is invoked, as a no-argument
 * callback.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

class MensajeEnMenuSelector(
    private val message: ChatMessage,
    private val mensajeEnMenu: MutableState<ChatMessage?>
) : () -> Unit {
    override fun invoke() {
        setPantallaMensajeEnMenu(mensajeEnMenu, message)
    }
}
