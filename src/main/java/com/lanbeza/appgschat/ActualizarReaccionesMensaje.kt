/*
 * Stores a message's reaction list, passed as JSON text, by message id.
 */
package com.lanbeza.appgschat

suspend fun actualizarReaccionesMensaje(
    model: GasuriViewModel,
    msgId: String,
    reaccionesJson: String
) {
    model.messagesDao.updateReacciones(msgId, reaccionesJson)
}
