/*
 * Implements the calls DAO over a RoomDatabase: one insert adapter, built at construction, turns a
 * CallEntity into an INSERT OR REPLACE with seven bound parameters, while each query prepares its
 * SQL on a connection, maps rows back into CallEntity objects and closes the statement in a
 * finally block. Writes go through performSuspending as transactions, and reads are wrapped in
 * createFlow so they re-run whenever the calls table changes. Column order in the insert SQL and
 * the bind indices must stay in step with CallEntity.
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

@Suppress(
    "ArrayInDataClass",
    "CAST_NEVER_SUCCEEDS",
    "RedundantVisibilityModifier",
    "UNCHECKED_CAST",
    "DeprecatedCallableAddReplaceWith",
)
public class CallsDao_Impl(
    __db: RoomDatabase,
) : CallsDao {
    private val __db: RoomDatabase

    /**
     * Created once in init and reused for every insertCall; holds the SQL and the
     * field-to-parameter mapping.
     */
    private val __insertAdapterOfCallEntity: EntityInsertAdapter<CallEntity>
    init {
        this.__db = __db
        this.__insertAdapterOfCallEntity = object : EntityInsertAdapter<CallEntity>() {
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `calls` (`callId`,`contactId`,`contactName`,`tipo`,`duracion`,`timestamp`,`isVideo`) VALUES (?,?,?,?,?,?,?)"

            // Parameter indices are 1-based and follow the column list in createQuery, so callId
            // is 1 and isVideo is 7.
            protected override fun bind(statement: SQLiteStatement, entity: CallEntity) {
                statement.bindText(1, entity.callId)
                statement.bindText(2, entity.contactId)
                statement.bindText(3, entity.contactName)
                statement.bindText(4, entity.tipo)
                statement.bindLong(5, entity.duracion)
                statement.bindLong(6, entity.timestamp)
                // SQLite has no boolean type, so the flag is stored as an integer: true becomes 1,
                // false becomes 0.
                val _tmp: Int = if (entity.isVideo) 1 else 0
                statement.bindLong(7, _tmp.toLong())
            }
        }
    }

    /**
     * Runs the insert on a writable connection inside a transaction; a row with the same callId is
     * replaced rather than raising a conflict.
     */
    public override suspend fun insertCall(call: CallEntity): Unit = performSuspending(__db, false,
            true) { _connection ->
        __insertAdapterOfCallEntity.insert(_connection, call)
    }

    public override fun getAllCalls(): Flow<List<CallEntity>> {
        val _sql: String = "SELECT * FROM calls ORDER BY timestamp DESC"
        // The Flow observes the calls table, so any insert or delete there makes it re-run the
        // query and emit a fresh list.
        return createFlow(__db, false, arrayOf("calls")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                // Indices are resolved by name once per query run, before any row is stepped, and
                // throw if a column is missing from the result.
                val _columnIndexOfCallId: Int = getColumnIndexOrThrow(_stmt, "callId")
                val _columnIndexOfContactId: Int = getColumnIndexOrThrow(_stmt, "contactId")
                val _columnIndexOfContactName: Int = getColumnIndexOrThrow(_stmt, "contactName")
                val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
                val _columnIndexOfDuracion: Int = getColumnIndexOrThrow(_stmt, "duracion")
                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
                val _columnIndexOfIsVideo: Int = getColumnIndexOrThrow(_stmt, "isVideo")
                val _result: MutableList<CallEntity> = mutableListOf()
                // step() advances one row and returns false after the last, so an empty table
                // yields an empty list.
                while (_stmt.step()) {
                    val _item: CallEntity
                    val _tmpCallId: String
                    _tmpCallId = _stmt.getText(_columnIndexOfCallId)
                    val _tmpContactId: String
                    _tmpContactId = _stmt.getText(_columnIndexOfContactId)
                    val _tmpContactName: String
                    _tmpContactName = _stmt.getText(_columnIndexOfContactName)
                    val _tmpTipo: String
                    _tmpTipo = _stmt.getText(_columnIndexOfTipo)
                    val _tmpDuracion: Long
                    _tmpDuracion = _stmt.getLong(_columnIndexOfDuracion)
                    val _tmpTimestamp: Long
                    _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
                    val _tmpIsVideo: Boolean
                    val _tmp: Int
                    // Any nonzero stored value reads back as true; for example 1 gives true and 0
                    // gives false.
                    _tmp = _stmt.getLong(_columnIndexOfIsVideo).toInt()
                    _tmpIsVideo = _tmp != 0
                    _item =
                             CallEntity(_tmpCallId,_tmpContactId,_tmpContactName,_tmpTipo,_tmpDuracion,_tmpTimestamp,_tmpIsVideo)
                    _result.add(_item)
                }
                _result
            } finally {
                // Closing in finally frees the statement even when a column lookup or row read
                // throws.
                _stmt.close()
            }
        }
    }

    /**
     * Same row mapping as getAllCalls, but filtered to rows whose tipo is exactly 'missed' and
     * without an ORDER BY.
     */
    public override fun getMissedCalls(): Flow<List<CallEntity>> {
        val _sql: String = "SELECT * FROM calls WHERE tipo = 'missed'"
        return createFlow(__db, false, arrayOf("calls")) { _connection ->
            val _stmt: SQLiteStatement = _connection.prepare(_sql)
            try {
                val _columnIndexOfCallId: Int = getColumnIndexOrThrow(_stmt, "callId")
                val _columnIndexOfContactId: Int = getColumnIndexOrThrow(_stmt, "contactId")
                val _columnIndexOfContactName: Int = getColumnIndexOrThrow(_stmt, "contactName")
                val _columnIndexOfTipo: Int = getColumnIndexOrThrow(_stmt, "tipo")
                val _columnIndexOfDuracion: Int = getColumnIndexOrThrow(_stmt, "duracion")
                val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
                val _columnIndexOfIsVideo: Int = getColumnIndexOrThrow(_stmt, "isVideo")
                val _result: MutableList<CallEntity> = mutableListOf()
                while (_stmt.step()) {
                    val _item: CallEntity
                    val _tmpCallId: String
                    _tmpCallId = _stmt.getText(_columnIndexOfCallId)
                    val _tmpContactId: String
                    _tmpContactId = _stmt.getText(_columnIndexOfContactId)
                    val _tmpContactName: String
                    _tmpContactName = _stmt.getText(_columnIndexOfContactName)
                    val _tmpTipo: String
                    _tmpTipo = _stmt.getText(_columnIndexOfTipo)
                    val _tmpDuracion: Long
                    _tmpDuracion = _stmt.getLong(_columnIndexOfDuracion)
                    val _tmpTimestamp: Long
                    _tmpTimestamp = _stmt.getLong(_columnIndexOfTimestamp)
                    val _tmpIsVideo: Boolean
                    val _tmp: Int
                    _tmp = _stmt.getLong(_columnIndexOfIsVideo).toInt()
                    _tmpIsVideo = _tmp != 0
                    _item =
                             CallEntity(_tmpCallId,_tmpContactId,_tmpContactName,_tmpTipo,_tmpDuracion,_tmpTimestamp,_tmpIsVideo)
                    _result.add(_item)
                }
                _result
            } finally {
                _stmt.close()
            }
        }
    }

    /**
     * Deletes inside a writable transaction; an id that matches no row deletes nothing and raises
     * no error.
     */
    public override suspend fun deleteCall(callId: String): Unit = performSuspending(__db, false,
            true) { _connection ->
        val _sql: String = "DELETE FROM calls WHERE callId = ?"
        val _stmt: SQLiteStatement = _connection.prepare(_sql)
        try {
            // Bind positions start at 1, matching the single ? placeholder in the SQL.
            var _argIndex: Int = 1
            _stmt.bindText(_argIndex, callId)
            _stmt.step()
        } finally {
            _stmt.close()
        }
    }

    public companion object {
        /**
         * Reports that this DAO needs no type converters, since every CallEntity field maps to a
         * native SQLite type.
         */
        public fun getRequiredConverters(): List<KClass<*>> = emptyList()
    }
}
