/*
 * Appends sysMsg to the gId message list held in _allMessagesRam.
 */
package com.lanbeza.appgschat

internal fun GasuriViewModel.adminNombradoSysMsg(
    gId: String,
    sysMsg: ChatMessage
) {
    val actual = _allMessagesRam.value.toMutableMap()
    // A gId with no list yet gets a new list holding only sysMsg.
    val listaActual = actual[gId]?.toMutableList() ?: mutableListOf()
    listaActual.add(sysMsg)
    actual[gId] = listaActual
    _allMessagesRam.value = actual
}
