package com.lanbeza.appgschat

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface MessagesDao {
    /**
     * Oldest first; the Flow emits again whenever messages changes.
     */
    @Query("SELECT * FROM messages WHERE chatId = :chatId ORDER BY timestamp ASC")
    fun getMessagesForChat(chatId: String): Flow<List<MessageEntity>>

    /**
     * One row per chat: the content and timestamp of its latest message (SQLite takes the bare
     * columns from the MAX row) and how many messages not sent by the user are still unread.
     */
    @Query("SELECT chatId, content, MAX(timestamp) AS timestamp, SUM(CASE WHEN isRead = 0 AND senderRole != 'USER' THEN 1 ELSE 0 END) AS unreadCount FROM messages GROUP BY chatId")
    fun getChatPreviews(): Flow<List<ChatPreview>>

    @Query("SELECT * FROM messages WHERE messageId = :messageId")
    suspend fun getMessage(messageId: String): MessageEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertMessage(message: MessageEntity)

    /**
     * status takes a MessageStatus name; an unknown id changes no row.
     */
    @Query("UPDATE messages SET status = :status WHERE messageId = :messageId")
    suspend fun updateStatus(messageId: String, status: String)

    /**
     * The whole reacciones text is replaced; a new row holds "{}".
     */
    @Query("UPDATE messages SET reacciones = :reacciones WHERE messageId = :messageId")
    suspend fun updateReacciones(messageId: String, reacciones: String)

    /** The text goes too, so the chat list and the search, which read content, no longer show it. */
    @Query("UPDATE messages SET isDeletedForAll = 1, content = 'Mensaje eliminado' WHERE messageId = :messageId")
    suspend fun markDeletedForAll(messageId: String)

    /**
     * Marks every message in the chat, including the user's own.
     */
    @Query("UPDATE messages SET isRead = 1 WHERE chatId = :chatId")
    suspend fun markChatAsRead(chatId: String)

    /**
     * Only the messages table is touched; media_items rows of the chat stay.
     */
    @Query("DELETE FROM messages WHERE chatId = :chatId")
    suspend fun deleteMessagesForChat(chatId: String)
}
