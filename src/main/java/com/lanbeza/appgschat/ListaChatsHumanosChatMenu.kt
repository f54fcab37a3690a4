package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

/**
 * Same as ListaChatsHumanosContactMenu, but used by the plain chat list; both write to the
 * same menu state.
 */
internal class ListaChatsHumanosChatMenu(
    private val chat: ItemChatHub,
    chatMenuSeleccionado: MutableState<ItemChatHub?>,
) : () -> Unit {
    /**
     * Hands the shared state and this chat to abrirMenuChat on every call.
     */
    private val chatMenuSeleccionadoDelegate: MutableState<ItemChatHub?> = chatMenuSeleccionado

    override fun invoke() {
        abrirMenuChat(this.chatMenuSeleccionadoDelegate, this.chat)
    }
}
