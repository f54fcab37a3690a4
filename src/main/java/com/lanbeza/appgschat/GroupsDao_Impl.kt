/*
 * Implements each GroupsDao method against one RoomDatabase. A write binds its arguments by
 * position into a prepared statement, steps it once and closes it inside a writable transaction. A
 * one-shot read runs read-only and maps each result row into an entity. The two Flow queries
 * re-run the same mapping whenever their table is written. Two insert adapters, built once in
 * init, hold the SQL and binding order for whole-row inserts. deleteGroup wraps the interface's
 * own body in a transaction so that its two deletes commit together.
 */
package com.lanbeza.appgschat

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

/**
 * Room DAO implementation over the groups and group_members tables: columns are read by name and
 * every value is bound as a parameter.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class GroupsDao_Impl(
  __db: RoomDatabase,
) : GroupsDao {
  /**
   * Every method hands this database to performSuspending, createFlow or
   * performInTransactionSuspending, which supply the connection the statements run on.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused on each insertGroup call; it holds the INSERT text and the order
   * in which GroupEntity fields are bound to it.
   */
  private val __insertAdapterOfGroupEntity: EntityInsertAdapter<GroupEntity>

  private val __insertAdapterOfGroupMemberEntity: EntityInsertAdapter<GroupMemberEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfGroupEntity = object : EntityInsertAdapter<GroupEntity>() {
      // With OR REPLACE, an insert whose groupId already exists removes the old row and writes the
      // new one, so every column, creadoEn included, takes the new entity's values.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `groups` (`groupId`,`nombre`,`descripcion`,`fotoPerfil`,`adminId`,`creadoEn`,`ultimoMensaje`,`ultimoMensajeTimestamp`) VALUES (?,?,?,?,?,?,?,?)"

      // Positions 1 to 8 follow the column list in createQuery. Reordering one side without the
      // other would write values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: GroupEntity) {
        statement.bindText(1, entity.groupId)
        statement.bindText(2, entity.nombre)
        statement.bindText(3, entity.descripcion)
        // fotoPerfil is the only nullable field, so it alone needs a null branch. bindNull stores
        // SQL NULL, and the readers turn that back into null.
        val _tmpFotoPerfil: String? = entity.fotoPerfil
        if (_tmpFotoPerfil == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpFotoPerfil)
        }
        statement.bindText(5, entity.adminId)
        statement.bindLong(6, entity.creadoEn)
        statement.bindText(7, entity.ultimoMensaje)
        statement.bindLong(8, entity.ultimoMensajeTimestamp)
      }
    }
    this.__insertAdapterOfGroupMemberEntity = object : EntityInsertAdapter<GroupMemberEntity>() {
      // nullif turns an id of 0 into NULL, so SQLite generates the next AUTOINCREMENT id. A row
      // whose id is already taken aborts the insert.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `group_members` (`id`,`groupId`,`memberId`,`memberName`,`isAdmin`,`joinedAt`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: GroupMemberEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.groupId)
        statement.bindText(3, entity.memberId)
        statement.bindText(4, entity.memberName)
        // SQLite has no boolean type, so isAdmin is stored as 1 or 0, and the readers treat any
        // nonzero value as true.
        val _tmp: Int = if (entity.isAdmin) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindLong(6, entity.joinedAt)
      }
    }
  }

  /**
   * A group with a known groupId replaces the stored row; its members are untouched.
   */
  public override suspend fun insertGroup(group: GroupEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGroupEntity.insert(_connection, group)
  }

  /**
   * Because the adapter uses OR ABORT, an explicit id that is already taken makes this call fail,
   * and performSuspending's transaction leaves the table unchanged.
   */
  public override suspend fun insertMember(member: GroupMemberEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfGroupMemberEntity.insert(_connection, member)
  }

  public override fun getAllGroups(): Flow<List<GroupEntity>> {
    val _sql: String = "SELECT * FROM groups ORDER BY ultimoMensajeTimestamp DESC"
    // Re-runs on every write to groups, so a new last message moves its group to the top.
    return createFlow(__db, false, arrayOf("groups")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow throws
      // if a column is absent, so a renamed column fails here rather than filling the wrong field.
      try {
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfFotoPerfil: Int = getColumnIndexOrThrow(_stmt, "fotoPerfil")
        val _columnIndexOfAdminId: Int = getColumnIndexOrThrow(_stmt, "adminId")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creadoEn")
        val _columnIndexOfUltimoMensaje: Int = getColumnIndexOrThrow(_stmt, "ultimoMensaje")
        val _columnIndexOfUltimoMensajeTimestamp: Int = getColumnIndexOrThrow(_stmt, "ultimoMensajeTimestamp")
        // A table with no rows yields an empty list, not null.
        val _result: MutableList<GroupEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroupEntity
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          // Only fotoPerfil is checked for NULL; every other column is read directly because the
          // entity declares it non-null.
          val _tmpFotoPerfil: String?
          if (_stmt.isNull(_columnIndexOfFotoPerfil)) {
            _tmpFotoPerfil = null
          } else {
            _tmpFotoPerfil = _stmt.getText(_columnIndexOfFotoPerfil)
          }
          val _tmpAdminId: String
          _tmpAdminId = _stmt.getText(_columnIndexOfAdminId)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpUltimoMensaje: String
          _tmpUltimoMensaje = _stmt.getText(_columnIndexOfUltimoMensaje)
          val _tmpUltimoMensajeTimestamp: Long
          _tmpUltimoMensajeTimestamp = _stmt.getLong(_columnIndexOfUltimoMensajeTimestamp)
          // Arguments are passed by position in constructor order: groupId, nombre, descripcion,
          // fotoPerfil, adminId, creadoEn, ultimoMensaje, ultimoMensajeTimestamp.
          _item = GroupEntity(_tmpGroupId,_tmpNombre,_tmpDescripcion,_tmpFotoPerfil,_tmpAdminId,_tmpCreadoEn,_tmpUltimoMensaje,_tmpUltimoMensajeTimestamp)
          _result.add(_item)
        }
        _result
      } finally {
        // The finally block closes the statement whether mapping finishes or throws, so a bad row
        // does not leave the statement open.
        _stmt.close()
      }
    }
  }

  /**
   * Returns null when no group has that id.
   */
  public override suspend fun getGroup(groupId: String): GroupEntity? {
    val _sql: String = "SELECT * FROM groups WHERE groupId = ?"
    // The reads pass read-only true and transaction false, while every write passes false and
    // true.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfDescripcion: Int = getColumnIndexOrThrow(_stmt, "descripcion")
        val _columnIndexOfFotoPerfil: Int = getColumnIndexOrThrow(_stmt, "fotoPerfil")
        val _columnIndexOfAdminId: Int = getColumnIndexOrThrow(_stmt, "adminId")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creadoEn")
        val _columnIndexOfUltimoMensaje: Int = getColumnIndexOrThrow(_stmt, "ultimoMensaje")
        val _columnIndexOfUltimoMensajeTimestamp: Int = getColumnIndexOrThrow(_stmt, "ultimoMensajeTimestamp")
        val _result: GroupEntity?
        if (_stmt.step()) {
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpDescripcion: String
          _tmpDescripcion = _stmt.getText(_columnIndexOfDescripcion)
          val _tmpFotoPerfil: String?
          if (_stmt.isNull(_columnIndexOfFotoPerfil)) {
            _tmpFotoPerfil = null
          } else {
            _tmpFotoPerfil = _stmt.getText(_columnIndexOfFotoPerfil)
          }
          val _tmpAdminId: String
          _tmpAdminId = _stmt.getText(_columnIndexOfAdminId)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpUltimoMensaje: String
          _tmpUltimoMensaje = _stmt.getText(_columnIndexOfUltimoMensaje)
          val _tmpUltimoMensajeTimestamp: Long
          _tmpUltimoMensajeTimestamp = _stmt.getLong(_columnIndexOfUltimoMensajeTimestamp)
          _result = GroupEntity(_tmpGroupId,_tmpNombre,_tmpDescripcion,_tmpFotoPerfil,_tmpAdminId,_tmpCreadoEn,_tmpUltimoMensaje,_tmpUltimoMensajeTimestamp)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun updateGroupInfo(
    groupId: String,
    nombre: String,
    descripcion: String,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE groups SET nombre = ?, descripcion = ? WHERE groupId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, nombre)
      _argIndex = 2
      _stmt.bindText(_argIndex, descripcion)
      _argIndex = 3
      _stmt.bindText(_argIndex, groupId)
      // Stepping once runs the UPDATE. A groupId with no row updates nothing and raises no error,
      // and the caller is not told either way.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * A null fotoPerfil binds SQL NULL, clearing the photo.
   */
  public override suspend fun updateFotoGrupo(groupId: String, fotoPerfil: String?): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE groups SET fotoPerfil = ? WHERE groupId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      if (fotoPerfil == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, fotoPerfil)
      }
      _argIndex = 2
      _stmt.bindText(_argIndex, groupId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun updateLastMessage(
    groupId: String,
    ultimoMensaje: String,
    timestamp: Long,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE groups SET ultimoMensaje = ?, ultimoMensajeTimestamp = ? WHERE groupId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, ultimoMensaje)
      _argIndex = 2
      // The timestamp is stored exactly as given. getAllGroups sorts on it descending, so for
      // example 1700 places a group above one stamped 1600 in the next emission.
      _stmt.bindLong(_argIndex, timestamp)
      _argIndex = 3
      _stmt.bindText(_argIndex, groupId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Runs the interface's body, which deletes the members and then the group, in one transaction, so
   * a failure leaves both tables as they were.
   */
  public override suspend fun deleteGroup(groupId: String): Unit = performInTransactionSuspending(__db) {
    // super@GroupsDao_Impl calls the default body declared in GroupsDao. That body's calls to
    // deleteMembersOfGroup and deleteGroupRow dispatch to this class and run inside the
    // transaction opened here.
    super@GroupsDao_Impl.deleteGroup(groupId)
  }

  public override suspend fun deleteGroupRow(groupId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM groups WHERE groupId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Only the groups row is removed; its member rows stay unless deleteMembersOfGroup also
      // runs, as deleteGroup arranges.
      _stmt.bindText(_argIndex, groupId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Removes all members of the group at once, admins included; on its own, it leaves the groups
   * row in place.
   */
  public override suspend fun deleteMembersOfGroup(groupId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM group_members WHERE groupId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, groupId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override fun getMembers(groupId: String): Flow<List<GroupMemberEntity>> {
    val _sql: String = "SELECT * FROM group_members WHERE groupId = ?"
    // Re-runs on every write to group_members, including other groups' members.
    return createFlow(__db, false, arrayOf("group_members")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "memberId")
        val _columnIndexOfMemberName: Int = getColumnIndexOrThrow(_stmt, "memberName")
        val _columnIndexOfIsAdmin: Int = getColumnIndexOrThrow(_stmt, "isAdmin")
        val _columnIndexOfJoinedAt: Int = getColumnIndexOrThrow(_stmt, "joinedAt")
        // The query has no ORDER BY, so rows come in whatever order SQLite returns them. A member
        // added twice shows up as two entries with different ids.
        val _result: MutableList<GroupMemberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroupMemberEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpMemberId: String
          _tmpMemberId = _stmt.getText(_columnIndexOfMemberId)
          val _tmpMemberName: String
          _tmpMemberName = _stmt.getText(_columnIndexOfMemberName)
          val _tmpIsAdmin: Boolean
          val _tmp: Int
          // isAdmin is read as a number: 0 becomes false and any other value becomes true, which
          // matches the 1 or 0 written by the insert adapter and by setAdmin.
          _tmp = _stmt.getLong(_columnIndexOfIsAdmin).toInt()
          _tmpIsAdmin = _tmp != 0
          val _tmpJoinedAt: Long
          _tmpJoinedAt = _stmt.getLong(_columnIndexOfJoinedAt)
          _item = GroupMemberEntity(_tmpId,_tmpGroupId,_tmpMemberId,_tmpMemberName,_tmpIsAdmin,_tmpJoinedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getMembersList(groupId: String): List<GroupMemberEntity> {
    val _sql: String = "SELECT * FROM group_members WHERE groupId = ?"
    // Uses the same query and mapping as getMembers, but returns one snapshot from a read-only
    // connection instead of a Flow that keeps re-running.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, groupId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfGroupId: Int = getColumnIndexOrThrow(_stmt, "groupId")
        val _columnIndexOfMemberId: Int = getColumnIndexOrThrow(_stmt, "memberId")
        val _columnIndexOfMemberName: Int = getColumnIndexOrThrow(_stmt, "memberName")
        val _columnIndexOfIsAdmin: Int = getColumnIndexOrThrow(_stmt, "isAdmin")
        val _columnIndexOfJoinedAt: Int = getColumnIndexOrThrow(_stmt, "joinedAt")
        val _result: MutableList<GroupMemberEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: GroupMemberEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpGroupId: String
          _tmpGroupId = _stmt.getText(_columnIndexOfGroupId)
          val _tmpMemberId: String
          _tmpMemberId = _stmt.getText(_columnIndexOfMemberId)
          val _tmpMemberName: String
          _tmpMemberName = _stmt.getText(_columnIndexOfMemberName)
          val _tmpIsAdmin: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsAdmin).toInt()
          _tmpIsAdmin = _tmp != 0
          val _tmpJoinedAt: Long
          _tmpJoinedAt = _stmt.getLong(_columnIndexOfJoinedAt)
          _item = GroupMemberEntity(_tmpId,_tmpGroupId,_tmpMemberId,_tmpMemberName,_tmpIsAdmin,_tmpJoinedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row of that member in the group, duplicates included.
   */
  public override suspend fun deleteMember(groupId: String, memberId: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM group_members WHERE groupId = ? AND memberId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, groupId)
      _argIndex = 2
      _stmt.bindText(_argIndex, memberId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun setAdmin(
    groupId: String,
    memberId: String,
    isAdmin: Boolean,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE group_members SET isAdmin = ? WHERE groupId = ? AND memberId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // The flag is stored as 1 or 0. Every row matching the group and member pair is changed, so
      // duplicate rows for one member end up with the same flag.
      val _tmp: Int = if (isAdmin) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, groupId)
      _argIndex = 3
      _stmt.bindText(_argIndex, memberId)
      // A memberId that is not in the group matches no row, so nothing changes and no error is
      // raised.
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
