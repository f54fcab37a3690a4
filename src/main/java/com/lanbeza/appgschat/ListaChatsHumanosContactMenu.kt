/*
 * Callback that, when invoked, passes the menu state captured at construction and the stored chat
 * to abrirMenuChat.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

internal class ListaChatsHumanosContactMenu(
    private val chat: ItemChatHub,
    chatMenuSeleccionado: MutableState<ItemChatHub?>,
) : () -> Unit {
    private val chatMenuSeleccionadoDelegate: MutableState<ItemChatHub?> = chatMenuSeleccionado

    override fun invoke() {
        abrirMenuChat(this.chatMenuSeleccionadoDelegate, this.chat)
    }
}
