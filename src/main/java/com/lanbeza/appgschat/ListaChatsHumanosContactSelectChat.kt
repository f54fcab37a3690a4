/*
 * Callback that, when invoked, passes the stored chat's id to onChatSeleccionado.
 */
package com.lanbeza.appgschat

internal class ListaChatsHumanosContactSelectChat(
    private val onChatSeleccionado: (String) -> Unit,
    private val chat: ItemChatHub,
) : () -> Unit {
    override fun invoke() {
        onChatSeleccionado(chat.id)
    }
}
