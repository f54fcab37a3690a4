/*
 * Appends a system message to a group's in-memory list, creating the list if absent.
 */
package com.lanbeza.appgschat

suspend fun GasuriViewModel.agregarMiembroAGrupoUpdate(groupId: String, sysMsg: ChatMessage) {
    _allMessagesRam.value = _allMessagesRam.value.toMutableMap().also { map ->
        map[groupId] = (map[groupId] ?: emptyList()) + sysMsg
    }
}
