package com.lanbeza.appgschat

import java.util.UUID

/**
 * Each new instance gets a fresh random messageId and the current wall-clock timestamp unless they
 * are passed in, so copies made with copy() keep the original id. The reply fields are independent
 * nullables, and reacciones defaults to the JSON text "{}" rather than null or an empty string.
 */
data class ChatMessage(
    val messageId: String = UUID.randomUUID().toString(),
    val senderId: String,
    val senderRole: SenderRole,
    val content: String,
    val timestamp: Long = System.currentTimeMillis(),
    val isContextInvocation: Boolean = false,
    val tipo: MensajeTipo = MensajeTipo.TEXTO,

    // ── Media ─────────────────────────────────────────────────────────────
    /** Ruta del archivo multimedia asociado al mensaje, si lo hay */
    val mediaPath: String? = null,
    val duracionMs: Long = 0L,

    // ── Estado de entrega / lectura ───────────────────────────────────────
    val status: MessageStatus = MessageStatus.SENT,

    // ── Respuesta (reply) ─────────────────────────────────────────────────
    /** messageId del mensaje al que se está respondiendo */
    val replyToId: String? = null,
    /** Vista previa del mensaje citado */
    val replyToPreview: String? = null,
    /** Nombre del sender del mensaje citado */
    val replyToSender: String? = null,

    // ── Eliminar para todos ───────────────────────────────────────────────
    /** Si true, el mensaje fue eliminado para todos */
    val isDeletedForAll: Boolean = false,

    // ── Reacciones ────────────────────────────────────────────────────────
    /** Reacciones serializadas como JSON; "{}" si no hay ninguna */
    val reacciones: String = "{}"
)
