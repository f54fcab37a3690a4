package com.lanbeza.appgschat

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One row per message, keyed by messageId, so inserting an existing id overwrites that row.
 * senderRole holds a SenderRole name, mediaType a MensajeTipo name and status a MessageStatus name.
 */
@Entity(tableName = "messages")
data class MessageEntity(
    @PrimaryKey val messageId: String,
    val chatId: String,
    val senderId: String,
    val senderRole: String,
    val content: String,
    val timestamp: Long,
    val isRead: Boolean = false,
    val mediaPath: String? = null,
    val mediaType: String? = null,
    val isDeleted: Boolean = false,
    val isContextInvocation: Boolean = false,
    val status: String = "SENT",
    val replyToId: String? = null,
    val replyToPreview: String? = null,
    val replyToSender: String? = null,
    val isDeletedForAll: Boolean = false,
    val reacciones: String = "{}"
)
