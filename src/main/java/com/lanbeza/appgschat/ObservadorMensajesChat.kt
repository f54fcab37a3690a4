/*
 * Each emitted entity list fully replaces the stored list for chatId rather than merging with it,
 * and the map update runs on Dispatchers.Main.
 */
package com.lanbeza.appgschat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

/**
 * Observador de Room para mensajes de un chat.
 * Mapea entidades a ChatMessage, descartando las que no se pueden convertir.
 */
class ObservadorMensajesChat(private val model: GasuriViewModel,
private val chatId: String) : FlowCollector<List<MessageEntity>> {
    override suspend fun emit(value: List<MessageEntity>) {
        val lista = value.mapNotNull {
            try {
                // Any mediaType string that matches none of these enum names falls back to TEXTO,
                // so "STICKER" becomes TEXTO.
                val tipoAsignado = when (it.mediaType) {
                    MensajeTipo.AUDIO.name -> MensajeTipo.AUDIO
                    MensajeTipo.IMAGEN.name -> MensajeTipo.IMAGEN
                    MensajeTipo.DOCUMENTO.name -> MensajeTipo.DOCUMENTO
                    MensajeTipo.UBICACION.name -> MensajeTipo.UBICACION
                    MensajeTipo.UBICACION_VIVO.name -> MensajeTipo.UBICACION_VIVO
                    MensajeTipo.VIDEO.name -> MensajeTipo.VIDEO
                    MensajeTipo.CONTACTO.name -> MensajeTipo.CONTACTO
                    else -> MensajeTipo.TEXTO
                }
                // An unknown status string falls back to SENT instead of dropping the message.
                val statusAsignado = try { MessageStatus.valueOf(it.status) } catch (e: Exception) { MessageStatus.SENT }
                // SenderRole.valueOf throws on an unknown role; the outer catch then returns null
                // and mapNotNull skips that message.
                ChatMessage(
                    it.messageId, it.senderId, SenderRole.valueOf(it.senderRole),
                    it.content, it.timestamp, false, tipoAsignado, it.mediaPath, status = statusAsignado,
                    replyToId = it.replyToId,
                    replyToPreview = it.replyToPreview,
                    replyToSender = it.replyToSender,
                    isDeletedForAll = it.isDeletedForAll,
                    reacciones = it.reacciones
                )
            } catch (e: Exception) { null }
        }
        withContext(Dispatchers.Main) {
            // put replaces any earlier list for chatId, while other chats' entries are kept from
            // the copied map.
            model._allMessagesRam.value = model._allMessagesRam.value.toMutableMap().apply { put(chatId, lista) }
        }
    }
}
