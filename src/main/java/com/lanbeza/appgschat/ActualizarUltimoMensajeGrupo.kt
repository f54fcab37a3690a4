/*
 * Records a group chat's latest message preview text and that message's timestamp.
 */
package com.lanbeza.appgschat

suspend fun actualizarUltimoMensajeGrupo(
    model: GasuriViewModel,
    chatId: String,
    displayContent: String,
    msg: ChatMessage
) {
    model.groupsDao.updateLastMessage(chatId, displayContent, msg.timestamp)
}
