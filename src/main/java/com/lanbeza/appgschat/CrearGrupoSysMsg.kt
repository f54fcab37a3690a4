/*
 * Replaces a group's in-memory history with only this system message.
 */
package com.lanbeza.appgschat

suspend fun GasuriViewModel.crearGrupoSysMsg(groupId: String, sysMsg: ChatMessage) {
    _allMessagesRam.value = _allMessagesRam.value.toMutableMap().also {
        it[groupId] = listOf(sysMsg)
    }
}
