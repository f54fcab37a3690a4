/*
 * Appends sysMsg to groupId's message list in _allMessagesRam, treating a missing list as empty.
 */
package com.lanbeza.appgschat

internal fun GasuriViewModel.promoverAdminSysMsg(
    groupId: String,
    sysMsg: ChatMessage
) {
    val map = _allMessagesRam.value.toMutableMap()
    val current = map[groupId].orEmpty()
    map[groupId] = current + sysMsg
    _allMessagesRam.value = map
}
