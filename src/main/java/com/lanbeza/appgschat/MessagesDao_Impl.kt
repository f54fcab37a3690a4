/*
 * Implements MessagesDao with SQL run against a RoomDatabase. Writes go through performSuspending
 * as writable transactions, getMessage runs read-only, and the two list queries are Flows from
 * createFlow that rerun whenever the messages table changes. One insert adapter maps the 17
 * MessageEntity fields to statement positions, and the two methods that rebuild MessageEntity read
 * them back by column name, so the positions in both must follow the entity's field order.
 * Booleans are stored as 0 or 1 and nullable text as SQL NULL, and each statement prepared here is
 * closed in a finally block whether the step succeeds or throws.
 */
package com.lanbeza.appgschat

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Room DAO implementation over the messages table: columns are read by name and every value is
 * bound as a parameter.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class MessagesDao_Impl(
  __db: RoomDatabase,
) : MessagesDao {
  /**
   * The database every method runs against, assigned once in init and used by all reads, writes
   * and Flows.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every insertMessage call rather than created per insert.
   */
  private val __insertAdapterOfMessageEntity: EntityInsertAdapter<MessageEntity>
  init {
    this.__db = __db
    // The createQuery text and the bind method together describe one row insert; they must agree
    // on the count and order of placeholders.
    this.__insertAdapterOfMessageEntity = object : EntityInsertAdapter<MessageEntity>() {
      // Bind positions 1..17 follow the column list in the INSERT text.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `messages` (`messageId`,`chatId`,`senderId`,`senderRole`,`content`,`timestamp`,`isRead`,`mediaPath`,`mediaType`,`isDeleted`,`isContextInvocation`,`status`,`replyToId`,`replyToPreview`,`replyToSender`,`isDeletedForAll`,`reacciones`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Positions follow the column list in the INSERT text, so reacciones, last in that list,
      // goes to 17. A new column needs a new ? in the text and a bind here at the matching index.
      protected override fun bind(statement: SQLiteStatement, entity: MessageEntity) {
        statement.bindText(1, entity.messageId)
        statement.bindText(2, entity.chatId)
        statement.bindText(3, entity.senderId)
        statement.bindText(4, entity.senderRole)
        statement.bindText(5, entity.content)
        statement.bindLong(6, entity.timestamp)
        // Booleans become 0 or 1, so isRead = true binds 1; the reading side treats any nonzero
        // value as true.
        val _tmp: Int = if (entity.isRead) 1 else 0
        statement.bindLong(7, _tmp.toLong())
        val _tmpMediaPath: String? = entity.mediaPath
        // Nullable text binds SQL NULL rather than a string, which lets the reader's isNull check
        // give back a Kotlin null.
        if (_tmpMediaPath == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpMediaPath)
        }
        val _tmpMediaType: String? = entity.mediaType
        if (_tmpMediaType == null) {
          statement.bindNull(9)
        } else {
          statement.bindText(9, _tmpMediaType)
        }
        val _tmp_1: Int = if (entity.isDeleted) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isContextInvocation) 1 else 0
        statement.bindLong(11, _tmp_2.toLong())
        // status has no null branch; it is always bound as text, SENT by default from
        // MessageEntity.
        statement.bindText(12, entity.status)
        val _tmpReplyToId: String? = entity.replyToId
        if (_tmpReplyToId == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmpReplyToId)
        }
        val _tmpReplyToPreview: String? = entity.replyToPreview
        if (_tmpReplyToPreview == null) {
          statement.bindNull(14)
        } else {
          statement.bindText(14, _tmpReplyToPreview)
        }
        val _tmpReplyToSender: String? = entity.replyToSender
        if (_tmpReplyToSender == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpReplyToSender)
        }
        val _tmp_3: Int = if (entity.isDeletedForAll) 1 else 0
        statement.bindLong(16, _tmp_3.toLong())
        // reacciones is stored exactly as given, "{}" by default; updateReacciones later replaces
        // this whole text.
        statement.bindText(17, entity.reacciones)
      }
    }
  }

  /**
   * A message with a known messageId replaces the stored row.
   */
  public override suspend fun insertMessage(message: MessageEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMessageEntity.insert(_connection, message)
  }

  /**
   * Rebuilds each MessageEntity from every column of the chat's rows; an unknown chatId gives an
   * empty list, never null.
   */
  public override fun getMessagesForChat(chatId: String): Flow<List<MessageEntity>> {
    val _sql: String = "SELECT * FROM messages WHERE chatId = ? ORDER BY timestamp ASC"
    // Re-runs on every write to messages, so the chat gets its whole list again, oldest first.
    return createFlow(__db, false, arrayOf("messages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // chatId is the only placeholder, at index 1.
        _stmt.bindText(_argIndex, chatId)
        // Indices are looked up by name once per run, before stepping, so the column order of
        // SELECT * does not matter; a missing column makes getColumnIndexOrThrow throw instead of
        // reading the wrong one.
        val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
        val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
        val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
        val _columnIndexOfSenderRole: Int = getColumnIndexOrThrow(_stmt, "senderRole")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
        val _columnIndexOfMediaPath: Int = getColumnIndexOrThrow(_stmt, "mediaPath")
        val _columnIndexOfMediaType: Int = getColumnIndexOrThrow(_stmt, "mediaType")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfIsContextInvocation: Int = getColumnIndexOrThrow(_stmt, "isContextInvocation")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfReplyToId: Int = getColumnIndexOrThrow(_stmt, "replyToId")
        val _columnIndexOfReplyToPreview: Int = getColumnIndexOrThrow(_stmt, "replyToPreview")
        val _columnIndexOfReplyToSender: Int = getColumnIndexOrThrow(_stmt, "replyToSender")
        val _columnIndexOfIsDeletedForAll: Int = getColumnIndexOrThrow(_stmt, "isDeletedForAll")
        val _columnIndexOfReacciones: Int = getColumnIndexOrThrow(_stmt, "reacciones")
        val _result: MutableList<MessageEntity> = mutableListOf()
        // Each step yields one row already sorted by timestamp; rows with equal timestamps come
        // back in whatever order SQLite returns them.
        while (_stmt.step()) {
          val _item: MessageEntity
          val _tmpMessageId: String
          _tmpMessageId = _stmt.getText(_columnIndexOfMessageId)
          val _tmpChatId: String
          _tmpChatId = _stmt.getText(_columnIndexOfChatId)
          val _tmpSenderId: String
          _tmpSenderId = _stmt.getText(_columnIndexOfSenderId)
          val _tmpSenderRole: String
          _tmpSenderRole = _stmt.getText(_columnIndexOfSenderRole)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpIsRead: Boolean
          val _tmp: Int
          // Read as Long and narrowed to Int before the nonzero test: 0 gives false, 1 gives true.
          _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp != 0
          // isNull is checked before getText, so a NULL column becomes a Kotlin null rather than a
          // text value.
          val _tmpMediaPath: String?
          if (_stmt.isNull(_columnIndexOfMediaPath)) {
            _tmpMediaPath = null
          } else {
            _tmpMediaPath = _stmt.getText(_columnIndexOfMediaPath)
          }
          val _tmpMediaType: String?
          if (_stmt.isNull(_columnIndexOfMediaType)) {
            _tmpMediaType = null
          } else {
            _tmpMediaType = _stmt.getText(_columnIndexOfMediaType)
          }
          val _tmpIsDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp_1 != 0
          val _tmpIsContextInvocation: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsContextInvocation).toInt()
          _tmpIsContextInvocation = _tmp_2 != 0
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpReplyToId: String?
          if (_stmt.isNull(_columnIndexOfReplyToId)) {
            _tmpReplyToId = null
          } else {
            _tmpReplyToId = _stmt.getText(_columnIndexOfReplyToId)
          }
          val _tmpReplyToPreview: String?
          if (_stmt.isNull(_columnIndexOfReplyToPreview)) {
            _tmpReplyToPreview = null
          } else {
            _tmpReplyToPreview = _stmt.getText(_columnIndexOfReplyToPreview)
          }
          val _tmpReplyToSender: String?
          if (_stmt.isNull(_columnIndexOfReplyToSender)) {
            _tmpReplyToSender = null
          } else {
            _tmpReplyToSender = _stmt.getText(_columnIndexOfReplyToSender)
          }
          val _tmpIsDeletedForAll: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDeletedForAll).toInt()
          _tmpIsDeletedForAll = _tmp_3 != 0
          val _tmpReacciones: String
          _tmpReacciones = _stmt.getText(_columnIndexOfReacciones)
          // Arguments are positional and must match MessageEntity's declared field order; swapping
          // two String fields here would still compile and mix up their values.
          _item = MessageEntity(_tmpMessageId,_tmpChatId,_tmpSenderId,_tmpSenderRole,_tmpContent,_tmpTimestamp,_tmpIsRead,_tmpMediaPath,_tmpMediaType,_tmpIsDeleted,_tmpIsContextInvocation,_tmpStatus,_tmpReplyToId,_tmpReplyToPreview,_tmpReplyToSender,_tmpIsDeletedForAll,_tmpReacciones)
          _result.add(_item)
        }
        _result
      } finally {
        // Closed in finally, so an exception while reading a row still releases the statement.
        _stmt.close()
      }
    }
  }

  public override fun getChatPreviews(): Flow<List<ChatPreview>> {
    // SQLite reads the bare content column from the row that gives MAX(timestamp), so content is
    // the latest message's. Only messages not sent by the user count as unread.
    val _sql: String = "SELECT chatId, content, MAX(timestamp) AS timestamp, SUM(CASE WHEN isRead = 0 AND senderRole != 'USER' THEN 1 ELSE 0 END) AS unreadCount FROM messages GROUP BY chatId"
    // Depends on the whole messages table, so a write in any chat rebuilds every preview.
    return createFlow(__db, false, arrayOf("messages")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Fixed indices match the SELECT list: chatId, content, the timestamp alias, then
        // unreadCount. Reordering that list means changing these too.
        val _columnIndexOfChatId: Int = 0
        val _columnIndexOfContent: Int = 1
        val _columnIndexOfTimestamp: Int = 2
        val _columnIndexOfUnreadCount: Int = 3
        val _result: MutableList<ChatPreview> = mutableListOf()
        while (_stmt.step()) {
          val _item: ChatPreview
          val _tmpChatId: String
          _tmpChatId = _stmt.getText(_columnIndexOfChatId)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpTimestamp: Long
          // MAX over a non-empty group of non-null timestamps is never NULL, and SUM over such a
          // group is never NULL either, so both are read without an isNull check.
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpUnreadCount: Int
          // Example: a chat with an unread message from someone else at 100, an unread USER
          // message at 200 and a read message from someone else at 300 gives the content of the
          // 300 message, timestamp 300 and unreadCount 1.
          _tmpUnreadCount = _stmt.getLong(_columnIndexOfUnreadCount).toInt()
          _item = ChatPreview(_tmpChatId,_tmpContent,_tmpTimestamp,_tmpUnreadCount)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when no message has that id.
   */
  public override suspend fun getMessage(messageId: String): MessageEntity? {
    val _sql: String = "SELECT * FROM messages WHERE messageId = ?"
    // Runs read-only and outside a transaction, unlike the writes below, which pass false, true.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, messageId)
        val _columnIndexOfMessageId: Int = getColumnIndexOrThrow(_stmt, "messageId")
        val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
        val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
        val _columnIndexOfSenderRole: Int = getColumnIndexOrThrow(_stmt, "senderRole")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfIsRead: Int = getColumnIndexOrThrow(_stmt, "isRead")
        val _columnIndexOfMediaPath: Int = getColumnIndexOrThrow(_stmt, "mediaPath")
        val _columnIndexOfMediaType: Int = getColumnIndexOrThrow(_stmt, "mediaType")
        val _columnIndexOfIsDeleted: Int = getColumnIndexOrThrow(_stmt, "isDeleted")
        val _columnIndexOfIsContextInvocation: Int = getColumnIndexOrThrow(_stmt, "isContextInvocation")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfReplyToId: Int = getColumnIndexOrThrow(_stmt, "replyToId")
        val _columnIndexOfReplyToPreview: Int = getColumnIndexOrThrow(_stmt, "replyToPreview")
        val _columnIndexOfReplyToSender: Int = getColumnIndexOrThrow(_stmt, "replyToSender")
        val _columnIndexOfIsDeletedForAll: Int = getColumnIndexOrThrow(_stmt, "isDeletedForAll")
        val _columnIndexOfReacciones: Int = getColumnIndexOrThrow(_stmt, "reacciones")
        val _result: MessageEntity?
        if (_stmt.step()) {
          val _tmpMessageId: String
          _tmpMessageId = _stmt.getText(_columnIndexOfMessageId)
          val _tmpChatId: String
          _tmpChatId = _stmt.getText(_columnIndexOfChatId)
          val _tmpSenderId: String
          _tmpSenderId = _stmt.getText(_columnIndexOfSenderId)
          val _tmpSenderRole: String
          _tmpSenderRole = _stmt.getText(_columnIndexOfSenderRole)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpIsRead: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsRead).toInt()
          _tmpIsRead = _tmp != 0
          val _tmpMediaPath: String?
          if (_stmt.isNull(_columnIndexOfMediaPath)) {
            _tmpMediaPath = null
          } else {
            _tmpMediaPath = _stmt.getText(_columnIndexOfMediaPath)
          }
          val _tmpMediaType: String?
          if (_stmt.isNull(_columnIndexOfMediaType)) {
            _tmpMediaType = null
          } else {
            _tmpMediaType = _stmt.getText(_columnIndexOfMediaType)
          }
          val _tmpIsDeleted: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsDeleted).toInt()
          _tmpIsDeleted = _tmp_1 != 0
          val _tmpIsContextInvocation: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsContextInvocation).toInt()
          _tmpIsContextInvocation = _tmp_2 != 0
          val _tmpStatus: String
          _tmpStatus = _stmt.getText(_columnIndexOfStatus)
          val _tmpReplyToId: String?
          if (_stmt.isNull(_columnIndexOfReplyToId)) {
            _tmpReplyToId = null
          } else {
            _tmpReplyToId = _stmt.getText(_columnIndexOfReplyToId)
          }
          val _tmpReplyToPreview: String?
          if (_stmt.isNull(_columnIndexOfReplyToPreview)) {
            _tmpReplyToPreview = null
          } else {
            _tmpReplyToPreview = _stmt.getText(_columnIndexOfReplyToPreview)
          }
          val _tmpReplyToSender: String?
          if (_stmt.isNull(_columnIndexOfReplyToSender)) {
            _tmpReplyToSender = null
          } else {
            _tmpReplyToSender = _stmt.getText(_columnIndexOfReplyToSender)
          }
          val _tmpIsDeletedForAll: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfIsDeletedForAll).toInt()
          _tmpIsDeletedForAll = _tmp_3 != 0
          val _tmpReacciones: String
          _tmpReacciones = _stmt.getText(_columnIndexOfReacciones)
          _result = MessageEntity(_tmpMessageId,_tmpChatId,_tmpSenderId,_tmpSenderRole,_tmpContent,_tmpTimestamp,_tmpIsRead,_tmpMediaPath,_tmpMediaType,_tmpIsDeleted,_tmpIsContextInvocation,_tmpStatus,_tmpReplyToId,_tmpReplyToPreview,_tmpReplyToSender,_tmpIsDeletedForAll,_tmpReacciones)
        } else {
          // No matching row gives null instead of an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Binding follows the placeholders, with status at 1 before messageId at 2, which is the reverse
   * of the parameter list. Swapping them would look for a message whose id equals the status text.
   */
  public override suspend fun updateStatus(messageId: String, status: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET status = ? WHERE messageId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, status)
      _argIndex = 2
      _stmt.bindText(_argIndex, messageId)
      // step runs the UPDATE; an unknown messageId matches no row and nothing changes.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Replaces the whole stored reacciones text with the new value; nothing is merged with what was
   * there.
   */
  public override suspend fun updateReacciones(messageId: String, reacciones: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET reacciones = ? WHERE messageId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, reacciones)
      _argIndex = 2
      _stmt.bindText(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Only the id is bound; the flag and the replacement text are fixed in the SQL. The change
   * reaches getMessagesForChat and getChatPreviews through their Flows on messages.
   */
  public override suspend fun markDeletedForAll(messageId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET isDeletedForAll = 1, content = 'Mensaje eliminado' WHERE messageId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, messageId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Marks every message of the chat as read, the user's own included, so that chat's unreadCount
   * in getChatPreviews drops to 0.
   */
  public override suspend fun markChatAsRead(chatId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE messages SET isRead = 1 WHERE chatId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, chatId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes every row of the chat; GROUP BY then has nothing for it, so the chat drops out of
   * getChatPreviews.
   */
  public override suspend fun deleteMessagesForChat(chatId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM messages WHERE chatId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, chatId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * No type converters: every column is TEXT or INTEGER.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
