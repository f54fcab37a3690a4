/*
 * Provides Room-backed storage for chat sessions in the `gasuri_sessions` table. It can insert or
 * replace a session, stream every session with the most recent activity first, delete a session by
 * id, and rename one. Each write runs through `performSuspending` on the shared database as a
 * write inside a transaction. The read is a Flow from `createFlow` that watches `gasuri_sessions`,
 * so writes to that table make the query run again and emit a new list.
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

@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class GasuriSessionsDao_Impl(
  __db: RoomDatabase,
) : GasuriSessionsDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfGasuriSessionEntity: EntityInsertAdapter<GasuriSessionEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfGasuriSessionEntity = object : EntityInsertAdapter<GasuriSessionEntity>()
        {
      // With OR REPLACE, a row that breaks a unique constraint replaces the existing row instead
      // of raising an error.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `gasuri_sessions` (`sessionId`,`nombre`,`ultimoMensaje`,`creadaEn`,`ultimaActividad`) VALUES (?,?,?,?,?)"

      // Bind indexes start at 1 and follow the column order in the INSERT text, so both must
      // change together.
      protected override fun bind(statement: SQLiteStatement, entity: GasuriSessionEntity) {
        statement.bindText(1, entity.sessionId)
        statement.bindText(2, entity.nombre)
        statement.bindText(3, entity.ultimoMensaje)
        statement.bindLong(4, entity.creadaEn)
        statement.bindLong(5, entity.ultimaActividad)
      }
    }
  }

  public override suspend fun insertSession(session: GasuriSessionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGasuriSessionEntity.insert(_connection, session)
  }

  public override fun getAllSessions(): Flow<List<GasuriSessionEntity>> {
    val _sql: String = "SELECT * FROM gasuri_sessions ORDER BY ultimaActividad DESC"
    // Observing `gasuri_sessions` means that after insertSession, deleteSession or renameSession
    // change the table, the block runs again and the Flow emits a fresh list.
    return createFlow(__db, false, arrayOf("gasuri_sessions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name once, before the loop, so the column order of SELECT *
        // does not matter; a missing column throws here.
        val _columnIndexOfSessionId: Int = getColumnIndexOrThrow(_stmt, "sessionId")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfUltimoMensaje: Int = getColumnIndexOrThrow(_stmt, "ultimoMensaje")
        val _columnIndexOfCreadaEn: Int = getColumnIndexOrThrow(_stmt, "creadaEn")
        val _columnIndexOfUltimaActividad: Int = getColumnIndexOrThrow(_stmt, "ultimaActividad")
        val _result: MutableList<GasuriSessionEntity> = mutableListOf()
        // step() returns false once no rows are left, so an empty table yields an empty list.
        while (_stmt.step()) {
          val _item: GasuriSessionEntity
          val _tmpSessionId: String
          _tmpSessionId = _stmt.getText(_columnIndexOfSessionId)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpUltimoMensaje: String
          _tmpUltimoMensaje = _stmt.getText(_columnIndexOfUltimoMensaje)
          val _tmpCreadaEn: Long
          _tmpCreadaEn = _stmt.getLong(_columnIndexOfCreadaEn)
          val _tmpUltimaActividad: Long
          _tmpUltimaActividad = _stmt.getLong(_columnIndexOfUltimaActividad)
          _item = GasuriSessionEntity(_tmpSessionId,_tmpNombre,_tmpUltimoMensaje,_tmpCreadaEn,_tmpUltimaActividad)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An unknown sessionId matches no rows, and the call returns normally.
   */
  public override suspend fun deleteSession(sessionId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM gasuri_sessions WHERE sessionId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, sessionId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * `nombre` fills the first placeholder and `sessionId` the second, matching their order in the
   * SQL.
   */
  public override suspend fun renameSession(sessionId: String, nombre: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE gasuri_sessions SET nombre = ? WHERE sessionId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, nombre)
      _argIndex = 2
      _stmt.bindText(_argIndex, sessionId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
