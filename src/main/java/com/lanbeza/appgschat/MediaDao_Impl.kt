/*
 * Records media bookkeeping rows in the media_items table through Room, as the MediaDao
 * implementation over one RoomDatabase. The init block builds an insert adapter once, and
 * insertMedia reuses it. getMediaByChat returns a Flow that Room re-runs when media_items changes.
 * The other reads and all writes are single suspending calls. Each prepared statement is closed in
 * a finally block, so a failing step or a missing column does not leave it open.
 */
package com.lanbeza.appgschat

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
class MediaDao_Impl(__db: RoomDatabase) : MediaDao {
  private val __db: RoomDatabase

  /**
   * Built once in init and shared by every insertMedia call; its bind order must follow the column
   * list in createQuery.
   */
  private val __insertAdapterOfMediaItemEntity: EntityInsertAdapter<MediaItemEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfMediaItemEntity = object : EntityInsertAdapter<MediaItemEntity>() {
      // OR REPLACE means inserting an existing mediaId overwrites the whole row instead of
      // failing, so isUploaded and serverUrl take the new entity's values, such as a re-insert
      // with defaults setting isUploaded back to false.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `media_items` (`mediaId`,`chatId`,`senderId`,`localPath`,`type`,`fileName`,`fileSize`,`timestamp`,`isUploaded`,`serverUrl`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Parameter indices start at 1 and follow the ten placeholders in order, so index 7 is
      // fileSize and index 10 is serverUrl.
      protected override fun bind(statement: SQLiteStatement, entity: MediaItemEntity) {
        statement.bindText(1, entity.mediaId)
        statement.bindText(2, entity.chatId)
        statement.bindText(3, entity.senderId)
        statement.bindText(4, entity.localPath)
        statement.bindText(5, entity.type)
        statement.bindText(6, entity.fileName)
        statement.bindLong(7, entity.fileSize)
        statement.bindLong(8, entity.timestamp)
        // SQLite has no boolean type, so true is stored as 1 and false as 0; getPendingUploads
        // relies on this when it filters on isUploaded = 0.
        val _tmp: Int = if (entity.isUploaded) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmpServerUrl: String? = entity.serverUrl
        // A null serverUrl is stored as SQL NULL, which the readers turn back into null through
        // their isNull check.
        if (_tmpServerUrl == null) {
          statement.bindNull(10)
        } else {
          statement.bindText(10, _tmpServerUrl)
        }
      }
    }
  }

  /**
   * Runs as a write with a transaction (read-only false, transaction true), like markAsUploaded
   * and deleteOldMedia.
   */
  public override suspend fun insertMedia(media: MediaItemEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMediaItemEntity.insert(_connection, media)
  }

  public override fun getMediaByChat(chatId: String): Flow<List<MediaItemEntity>> {
    val _sql: String = "SELECT * FROM media_items WHERE chatId = ? ORDER BY timestamp DESC"
    // Listing media_items as the watched table makes Room run this block again after changes to
    // that table, and each run emits a new list, newest first.
    return createFlow(__db, false, arrayOf("media_items")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, chatId)
        // Indices are looked up by name once, before the row loop, and getColumnIndexOrThrow
        // throws if the table has no such column.
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
        val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfIsUploaded: Int = getColumnIndexOrThrow(_stmt, "isUploaded")
        val _columnIndexOfServerUrl: Int = getColumnIndexOrThrow(_stmt, "serverUrl")
        val _result: MutableList<MediaItemEntity> = mutableListOf()
        // step returns false once the rows run out, so a chat with no media emits an empty list.
        while (_stmt.step()) {
          val _item: MediaItemEntity
          // Any non-zero isUploaded value reads back as true, matching the 1 written for true.
          _item = MediaItemEntity(
            mediaId = _stmt.getText(_columnIndexOfMediaId),
            chatId = _stmt.getText(_columnIndexOfChatId),
            senderId = _stmt.getText(_columnIndexOfSenderId),
            localPath = _stmt.getText(_columnIndexOfLocalPath),
            type = _stmt.getText(_columnIndexOfType),
            fileName = _stmt.getText(_columnIndexOfFileName),
            fileSize = _stmt.getLong(_columnIndexOfFileSize),
            timestamp = _stmt.getLong(_columnIndexOfTimestamp),
            isUploaded = _stmt.getLong(_columnIndexOfIsUploaded).toInt() != 0,
            serverUrl = if (_stmt.isNull(_columnIndexOfServerUrl)) null else _stmt.getText(_columnIndexOfServerUrl)
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getTotalStorageUsed(): Long {
    // SUM always returns one row, and on an empty table that row holds NULL, so the 0L branch
    // below runs only if step finds no row at all.
    val _sql: String = "SELECT SUM(fileSize) FROM media_items"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Long
        if (_stmt.step()) {
          _result = _stmt.getLong(0)
        } else {
          _result = 0L
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getPendingUploads(): List<MediaItemEntity> {
    // Rows stored with isUploaded false hold 0, so this returns every item not yet marked by
    // markAsUploaded, in no set order.
    val _sql: String = "SELECT * FROM media_items WHERE isUploaded = 0"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfMediaId: Int = getColumnIndexOrThrow(_stmt, "mediaId")
        val _columnIndexOfChatId: Int = getColumnIndexOrThrow(_stmt, "chatId")
        val _columnIndexOfSenderId: Int = getColumnIndexOrThrow(_stmt, "senderId")
        val _columnIndexOfLocalPath: Int = getColumnIndexOrThrow(_stmt, "localPath")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfIsUploaded: Int = getColumnIndexOrThrow(_stmt, "isUploaded")
        val _columnIndexOfServerUrl: Int = getColumnIndexOrThrow(_stmt, "serverUrl")
        val _result: MutableList<MediaItemEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: MediaItemEntity
          _item = MediaItemEntity(
            mediaId = _stmt.getText(_columnIndexOfMediaId),
            chatId = _stmt.getText(_columnIndexOfChatId),
            senderId = _stmt.getText(_columnIndexOfSenderId),
            localPath = _stmt.getText(_columnIndexOfLocalPath),
            type = _stmt.getText(_columnIndexOfType),
            fileName = _stmt.getText(_columnIndexOfFileName),
            fileSize = _stmt.getLong(_columnIndexOfFileSize),
            timestamp = _stmt.getLong(_columnIndexOfTimestamp),
            isUploaded = _stmt.getLong(_columnIndexOfIsUploaded).toInt() != 0,
            serverUrl = if (_stmt.isNull(_columnIndexOfServerUrl)) null else _stmt.getText(_columnIndexOfServerUrl)
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Binds url to the first placeholder and mediaId to the second; an unknown mediaId updates no
   * row and raises no error.
   */
  public override suspend fun markAsUploaded(mediaId: String, url: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE media_items SET isUploaded = 1, serverUrl = ? WHERE mediaId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, url)
      _argIndex = 2
      _stmt.bindText(_argIndex, mediaId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun deleteOldMedia(before: Long): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM media_items WHERE timestamp < ? AND type != 'DOCUMENT'"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, before)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Empty because every column maps straight to text, integer or boolean, with no type converter
     * needed.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
