package com.lanbeza.appgschat

/**
 * Same as ListaChatsHumanosContactSelectChat, but used by the plain chat list rather than the
 * contact list.
 */
internal class ListaChatsHumanosChatSelectChat(
    private val onChatSeleccionado: (String) -> Unit,
    private val chat: ItemChatHub,
) : () -> Unit {
    /**
     * Passes chat.id, not peerId, to the selection callback.
     */
    override fun invoke() {
        onChatSeleccionado(chat.id)
    }
}
