package com.lanbeza.appgschat

/**
 * Same as the first select handler, but this one is used by the plain chat list rather than the
 * contact list.
 */
internal class ListaChatsHumanosSelectChatSecond(
    private val onChatSeleccionado: (String) -> Unit,
    private val chat: ItemChatHub,
) : () -> Unit {
    override fun invoke() {
        onChatSeleccionado(chat.id)
    }
}
