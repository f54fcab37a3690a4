/*
 * Adds sysMsg to the end of gId's list in _allMessagesRam, working on copies.
 */
package com.lanbeza.appgschat

internal fun GasuriViewModel.miembroAgregadoSysMsg(
    gId: String,
    sysMsg: ChatMessage
) {
    val actual = _allMessagesRam.value.toMutableMap()
    // A missing entry starts as an empty list before sysMsg is added.
    val listaActual = actual[gId]?.toMutableList() ?: mutableListOf()
    listaActual.add(sysMsg)
    actual[gId] = listaActual
    _allMessagesRam.value = actual
}
