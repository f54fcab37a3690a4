/*
 * Holds a chat summary (id, content, timestamp, unread count), compared by value as a data class.
 */
package com.lanbeza.appgschat

data class ChatPreview(
    val chatId: String,
    val content: String,
    val timestamp: Long,
    val unreadCount: Int
)
