/*
 * Implements StatesDao over Room for two SQLite tables, states and state_comments. Inserts go
 * through the two adapters built in init, while updates and deletes prepare their own SQL; every
 * write runs through performSuspending in a writable transaction. getStateById is a one-shot read,
 * whereas getActiveStates and getComments are wrapped by createFlow so their query re-runs
 * whenever the named table changes. Each statement is bound by 1-based index, stepped, and closed
 * in a finally block. Rows are mapped back by column name, with Booleans stored as 0/1 integers
 * and mediaPath the only nullable column.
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

class StatesDao_Impl(
  __db: RoomDatabase,
) : StatesDao {
  /**
   * Source of connections for every method, and the invalidation source that drives the Flow
   * queries.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insertState call.
   */
  private val __insertAdapterOfStateEntity: EntityInsertAdapter<StateEntity>

  private val __insertAdapterOfStateCommentEntity: EntityInsertAdapter<StateCommentEntity>
  init {
    this.__db = __db
    // INSERT OR REPLACE means a row that clashes with a unique key is replaced rather than raising
    // an error, so inserting an existing state again overwrites all twelve columns.
    this.__insertAdapterOfStateEntity = object : EntityInsertAdapter<StateEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `states` (`stateId`,`authorId`,`authorName`,`content`,`type`,`mediaPath`,`timestamp`,`likes`,`commentsCount`,`isMyStatus`,`isLikedByMe`,`isSeen`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)"

      // Binds the fields in the same order as the column list above, using 1-based indexes. Adding
      // a column means changing the query, these indexes and the read mapping together.
      protected override fun bind(statement: SQLiteStatement, entity: StateEntity) {
        statement.bindText(1, entity.stateId)
        statement.bindText(2, entity.authorId)
        statement.bindText(3, entity.authorName)
        statement.bindText(4, entity.content)
        statement.bindText(5, entity.type)
        // mediaPath is the only nullable field, so it is the only one that can bind SQL NULL.
        val _tmpMediaPath: String? = entity.mediaPath
        if (_tmpMediaPath == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpMediaPath)
        }
        statement.bindLong(7, entity.timestamp)
        // Int counts are widened to Long because bindLong is the integer binding used here.
        statement.bindLong(8, entity.likes.toLong())
        statement.bindLong(9, entity.commentsCount.toLong())
        // Booleans are stored as 1 or 0, and the reads below turn any non-zero value back into
        // true.
        val _tmp: Int = if (entity.isMyStatus) 1 else 0
        statement.bindLong(10, _tmp.toLong())
        val _tmp_1: Int = if (entity.isLikedByMe) 1 else 0
        statement.bindLong(11, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.isSeen) 1 else 0
        statement.bindLong(12, _tmp_2.toLong())
      }
    }
    // Uses the same replace-on-conflict rule for comments, with six columns bound in declaration
    // order.
    this.__insertAdapterOfStateCommentEntity = object : EntityInsertAdapter<StateCommentEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `state_comments` (`commentId`,`stateId`,`authorId`,`authorName`,`content`,`timestamp`) VALUES (?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: StateCommentEntity) {
        statement.bindText(1, entity.commentId)
        statement.bindText(2, entity.stateId)
        statement.bindText(3, entity.authorId)
        statement.bindText(4, entity.authorName)
        statement.bindText(5, entity.content)
        statement.bindLong(6, entity.timestamp)
      }
    }
  }

  /**
   * The arguments select a writable connection (isReadOnly false) inside a transaction
   * (inTransaction true). The insert is therefore committed as one unit, and it invalidates Flows
   * watching states.
   */
  public override suspend fun insertState(state: StateEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStateEntity.insert(_connection, state)
  }

  /**
   * Uses the same writable-transaction path as insertState. A change here re-triggers getComments
   * observers.
   */
  public override suspend fun insertComment(comment: StateCommentEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfStateCommentEntity.insert(_connection, comment)
  }

  /**
   * Emits the states whose timestamp is strictly greater than since, newest first. createFlow
   * re-runs the whole query after each change to states, so every emission is a fresh full list.
   * For example, since = 1000 excludes a state stamped exactly 1000.
   */
  public override fun getActiveStates(since: Long): Flow<List<StateEntity>> {
    val _sql: String = "SELECT * FROM states WHERE timestamp > ? ORDER BY timestamp DESC"
    return createFlow(__db, false, arrayOf("states")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, since)
        // Column positions are looked up by name before stepping, so the column order of SELECT *
        // does not matter. A column that is missing throws.
        val _columnIndexOfStateId: Int = getColumnIndexOrThrow(_stmt, "stateId")
        val _columnIndexOfAuthorId: Int = getColumnIndexOrThrow(_stmt, "authorId")
        val _columnIndexOfAuthorName: Int = getColumnIndexOrThrow(_stmt, "authorName")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfMediaPath: Int = getColumnIndexOrThrow(_stmt, "mediaPath")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfLikes: Int = getColumnIndexOrThrow(_stmt, "likes")
        val _columnIndexOfCommentsCount: Int = getColumnIndexOrThrow(_stmt, "commentsCount")
        val _columnIndexOfIsMyStatus: Int = getColumnIndexOrThrow(_stmt, "isMyStatus")
        val _columnIndexOfIsLikedByMe: Int = getColumnIndexOrThrow(_stmt, "isLikedByMe")
        val _columnIndexOfIsSeen: Int = getColumnIndexOrThrow(_stmt, "isSeen")
        val _result: MutableList<StateEntity> = mutableListOf()
        // Each step() advances one row. A query that matches nothing yields an empty list, not
        // null.
        while (_stmt.step()) {
          val _item: StateEntity
          val _tmpStateId: String
          _tmpStateId = _stmt.getText(_columnIndexOfStateId)
          val _tmpAuthorId: String
          _tmpAuthorId = _stmt.getText(_columnIndexOfAuthorId)
          val _tmpAuthorName: String
          _tmpAuthorName = _stmt.getText(_columnIndexOfAuthorName)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpMediaPath: String?
          if (_stmt.isNull(_columnIndexOfMediaPath)) {
            _tmpMediaPath = null
          } else {
            _tmpMediaPath = _stmt.getText(_columnIndexOfMediaPath)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpLikes: Int
          // The stored value is 64-bit. toInt() keeps only the low 32 bits, so the count
          // round-trips exactly only within Int range.
          _tmpLikes = _stmt.getLong(_columnIndexOfLikes).toInt()
          val _tmpCommentsCount: Int
          _tmpCommentsCount = _stmt.getLong(_columnIndexOfCommentsCount).toInt()
          val _tmpIsMyStatus: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsMyStatus).toInt()
          _tmpIsMyStatus = _tmp != 0
          val _tmpIsLikedByMe: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsLikedByMe).toInt()
          _tmpIsLikedByMe = _tmp_1 != 0
          val _tmpIsSeen: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSeen).toInt()
          _tmpIsSeen = _tmp_2 != 0
          // This is a positional constructor call, so the argument order must match the
          // StateEntity constructor.
          _item = StateEntity(_tmpStateId,_tmpAuthorId,_tmpAuthorName,_tmpContent,_tmpType,_tmpMediaPath,_tmpTimestamp,_tmpLikes,_tmpCommentsCount,_tmpIsMyStatus,_tmpIsLikedByMe,_tmpIsSeen)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a column lookup or row read throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun getStateById(stateId: String): StateEntity? {
    val _sql: String = "SELECT * FROM states WHERE stateId = ? LIMIT 1"
    // Runs on a read-only connection without a transaction (isReadOnly true, inTransaction false),
    // and the query runs once rather than being observed.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, stateId)
        val _columnIndexOfStateId: Int = getColumnIndexOrThrow(_stmt, "stateId")
        val _columnIndexOfAuthorId: Int = getColumnIndexOrThrow(_stmt, "authorId")
        val _columnIndexOfAuthorName: Int = getColumnIndexOrThrow(_stmt, "authorName")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfMediaPath: Int = getColumnIndexOrThrow(_stmt, "mediaPath")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfLikes: Int = getColumnIndexOrThrow(_stmt, "likes")
        val _columnIndexOfCommentsCount: Int = getColumnIndexOrThrow(_stmt, "commentsCount")
        val _columnIndexOfIsMyStatus: Int = getColumnIndexOrThrow(_stmt, "isMyStatus")
        val _columnIndexOfIsLikedByMe: Int = getColumnIndexOrThrow(_stmt, "isLikedByMe")
        val _columnIndexOfIsSeen: Int = getColumnIndexOrThrow(_stmt, "isSeen")
        val _result: StateEntity?
        if (_stmt.step()) {
          val _tmpStateId: String
          _tmpStateId = _stmt.getText(_columnIndexOfStateId)
          val _tmpAuthorId: String
          _tmpAuthorId = _stmt.getText(_columnIndexOfAuthorId)
          val _tmpAuthorName: String
          _tmpAuthorName = _stmt.getText(_columnIndexOfAuthorName)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpType: String
          _tmpType = _stmt.getText(_columnIndexOfType)
          val _tmpMediaPath: String?
          if (_stmt.isNull(_columnIndexOfMediaPath)) {
            _tmpMediaPath = null
          } else {
            _tmpMediaPath = _stmt.getText(_columnIndexOfMediaPath)
          }
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          val _tmpLikes: Int
          _tmpLikes = _stmt.getLong(_columnIndexOfLikes).toInt()
          val _tmpCommentsCount: Int
          _tmpCommentsCount = _stmt.getLong(_columnIndexOfCommentsCount).toInt()
          val _tmpIsMyStatus: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsMyStatus).toInt()
          _tmpIsMyStatus = _tmp != 0
          val _tmpIsLikedByMe: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfIsLikedByMe).toInt()
          _tmpIsLikedByMe = _tmp_1 != 0
          val _tmpIsSeen: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfIsSeen).toInt()
          _tmpIsSeen = _tmp_2 != 0
          _result = StateEntity(_tmpStateId,_tmpAuthorId,_tmpAuthorName,_tmpContent,_tmpType,_tmpMediaPath,_tmpTimestamp,_tmpLikes,_tmpCommentsCount,_tmpIsMyStatus,_tmpIsLikedByMe,_tmpIsSeen)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the comments for one state, oldest first. Any change to state_comments re-runs the
   * query, including changes to comments on other states, and the result is re-filtered by this
   * stateId.
   */
  public override fun getComments(stateId: String): Flow<List<StateCommentEntity>> {
    val _sql: String = "SELECT * FROM state_comments WHERE stateId = ? ORDER BY timestamp ASC"
    return createFlow(__db, false, arrayOf("state_comments")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, stateId)
        val _columnIndexOfCommentId: Int = getColumnIndexOrThrow(_stmt, "commentId")
        val _columnIndexOfStateId: Int = getColumnIndexOrThrow(_stmt, "stateId")
        val _columnIndexOfAuthorId: Int = getColumnIndexOrThrow(_stmt, "authorId")
        val _columnIndexOfAuthorName: Int = getColumnIndexOrThrow(_stmt, "authorName")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _result: MutableList<StateCommentEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: StateCommentEntity
          val _tmpCommentId: String
          _tmpCommentId = _stmt.getText(_columnIndexOfCommentId)
          val _tmpStateId: String
          _tmpStateId = _stmt.getText(_columnIndexOfStateId)
          val _tmpAuthorId: String
          _tmpAuthorId = _stmt.getText(_columnIndexOfAuthorId)
          val _tmpAuthorName: String
          _tmpAuthorName = _stmt.getText(_columnIndexOfAuthorName)
          val _tmpContent: String
          _tmpContent = _stmt.getText(_columnIndexOfContent)
          val _tmpTimestamp: Long
          _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
          _item = StateCommentEntity(_tmpCommentId,_tmpStateId,_tmpAuthorId,_tmpAuthorName,_tmpContent,_tmpTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets the like count to the caller's value rather than incrementing it, so the caller supplies
   * the new total. It also stores liked as 1 or 0. An unknown stateId updates no row and raises no
   * error.
   */
  public override suspend fun updateLike(
    stateId: String,
    likes: Int,
    liked: Boolean,
  ): Unit {
    val _sql: String = "UPDATE states SET likes = ?, isLikedByMe = ? WHERE stateId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, likes.toLong())
        // Placeholders are bound in query order: likes, then isLikedByMe, then stateId.
        _argIndex = 2
        val _tmp: Int = if (liked) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 3
        _stmt.bindText(_argIndex, stateId)
        // A single step() executes the UPDATE; there are no result rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteState(stateId: String): Unit {
    val _sql: String = "DELETE FROM states WHERE stateId = ?"
    // If no row has this stateId, nothing is deleted and no error is raised. The statement touches
    // only the states table.
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, stateId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets isSeen to 1 without reading the row first. No statement in this class sets it back to 0,
   * although a replacing insertState with isSeen false overwrites it.
   */
  public override suspend fun markAsSeen(stateId: String): Unit {
    val _sql: String = "UPDATE states SET isSeen = 1 WHERE stateId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, stateId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes states strictly older than before. With the same cutoff passed here and to
   * getActiveStates, a state stamped exactly at the cutoff is neither deleted nor listed. For
   * example, with a cutoff of 5000 the row at 5000 stays in the table but is filtered out.
   */
  public override suspend fun deleteExpiredStates(before: Long): Unit {
    val _sql: String = "DELETE FROM states WHERE timestamp < ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, before)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists the type converters this DAO needs. The list is empty because every column maps directly
   * to String, Long, Int or Boolean.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
