/*
 * Maps MyProfileEntity rows to and from the my_profile table. One prepared insert adapter handles
 * saves, three read paths rebuild entities column by column, and one delete removes rows by slot.
 * Every suspend method hands its SQL to the shared database through performSuspending, which
 * supplies the connection: saves and deletes run as writable transactions, lookups as read-only.
 * getAllProfiles instead returns a Flow that reruns its query whenever my_profile changes, so
 * saves and deletes made here push a fresh list to collectors. Each method prepares its statement,
 * steps it and closes it in a finally block.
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

/**
 * Room DAO implementation over the my_profile table; every query runs through the database passed in, and
 * no converters are needed because every column is text, integer or a Boolean stored as an
 * integer.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION")
public class MyProfileDao_Impl(
  __db: RoomDatabase,
) : MyProfileDao {
  /**
   * The database given to the constructor; every method draws its connection from it, and
   * getAllProfiles also relies on its change tracking.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by every saveProfile call; it holds the INSERT text and the
   * binding order.
   */
  private val __insertAdapterOfMyProfileEntity: EntityInsertAdapter<MyProfileEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfMyProfileEntity = object : EntityInsertAdapter<MyProfileEntity>() {
      // INSERT OR REPLACE makes saving idempotent per phone number: a row whose phoneNumber
      // primary key already exists is removed and the new one inserted, so saving the same number
      // twice leaves one row holding the later values, even if its profileSlot changed.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `my_profile` (`phoneNumber`,`nombre`,`estadoPerfil`,`fotoPerfil`,`fechaNacimiento`,`mostrarCumple`,`idioma`,`profileSlot`,`privacidadEstado`,`contactosExcluidosEstado`,`contactosPermitidosEstado`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      // Binding indexes are 1-based and must follow the column list above in order; adding a
      // column needs its name and a ? there plus a bind here, or values land in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: MyProfileEntity) {
        statement.bindText(1, entity.phoneNumber)
        statement.bindText(2, entity.nombre)
        statement.bindText(3, entity.estadoPerfil)
        val _tmpFotoPerfil: String? = entity.fotoPerfil
        // Nullable columns need an explicit bindNull; the two nullable text fields are the only
        // ones handled this way.
        if (_tmpFotoPerfil == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpFotoPerfil)
        }
        val _tmpFechaNacimiento: String? = entity.fechaNacimiento
        if (_tmpFechaNacimiento == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpFechaNacimiento)
        }
        // SQLite has no Boolean type, so true is stored as 1 and false as 0; the readers below
        // turn it back with != 0.
        val _tmp: Int = if (entity.mostrarCumple) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        statement.bindText(7, entity.idioma)
        // profileSlot widens from Int to Long for binding; the readers narrow it again with
        // toInt().
        statement.bindLong(8, entity.profileSlot.toLong())
        statement.bindText(9, entity.privacidadEstado)
        statement.bindText(10, entity.contactosExcluidosEstado)
        statement.bindText(11, entity.contactosPermitidosEstado)
      }
    }
  }

  /**
   * The arguments false, true ask for a writable connection inside a transaction; the Flow from
   * getAllProfiles re-emits once this commits.
   */
  public override suspend fun saveProfile(profile: MyProfileEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfMyProfileEntity.insert(_connection, profile)
  }

  /**
   * Returns whichever row SQLite yields first, since there is no ORDER BY, which need not be slot
   * 0, or null when the table is empty.
   */
  public override suspend fun getMyProfile(): MyProfileEntity? {
    val _sql: String = "SELECT * FROM my_profile LIMIT 1"
    // The arguments true, false give a read-only connection with no transaction, as for every
    // lookup here.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Indexes are looked up by name rather than assumed from position, so SELECT * works
        // whatever order the table's columns have; a missing column throws before any row is read.
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfEstadoPerfil: Int = getColumnIndexOrThrow(_stmt, "estadoPerfil")
        val _columnIndexOfFotoPerfil: Int = getColumnIndexOrThrow(_stmt, "fotoPerfil")
        val _columnIndexOfFechaNacimiento: Int = getColumnIndexOrThrow(_stmt, "fechaNacimiento")
        val _columnIndexOfMostrarCumple: Int = getColumnIndexOrThrow(_stmt, "mostrarCumple")
        val _columnIndexOfIdioma: Int = getColumnIndexOrThrow(_stmt, "idioma")
        val _columnIndexOfProfileSlot: Int = getColumnIndexOrThrow(_stmt, "profileSlot")
        val _columnIndexOfPrivacidadEstado: Int = getColumnIndexOrThrow(_stmt, "privacidadEstado")
        val _columnIndexOfContactosExcluidosEstado: Int = getColumnIndexOrThrow(_stmt, "contactosExcluidosEstado")
        val _columnIndexOfContactosPermitidosEstado: Int = getColumnIndexOrThrow(_stmt, "contactosPermitidosEstado")
        val _result: MyProfileEntity?
        if (_stmt.step()) {
          val _tmpPhoneNumber: String
          _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpEstadoPerfil: String
          _tmpEstadoPerfil = _stmt.getText(_columnIndexOfEstadoPerfil)
          val _tmpFotoPerfil: String?
          if (_stmt.isNull(_columnIndexOfFotoPerfil)) {
            _tmpFotoPerfil = null
          } else {
            _tmpFotoPerfil = _stmt.getText(_columnIndexOfFotoPerfil)
          }
          val _tmpFechaNacimiento: String?
          if (_stmt.isNull(_columnIndexOfFechaNacimiento)) {
            _tmpFechaNacimiento = null
          } else {
            _tmpFechaNacimiento = _stmt.getText(_columnIndexOfFechaNacimiento)
          }
          val _tmpMostrarCumple: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMostrarCumple).toInt()
          // Any non-zero value counts as true, so a stored 2 reads back as true and only 0 as
          // false.
          _tmpMostrarCumple = _tmp != 0
          val _tmpIdioma: String
          _tmpIdioma = _stmt.getText(_columnIndexOfIdioma)
          val _tmpProfileSlot: Int
          _tmpProfileSlot = _stmt.getLong(_columnIndexOfProfileSlot).toInt()
          val _tmpPrivacidadEstado: String
          _tmpPrivacidadEstado = _stmt.getText(_columnIndexOfPrivacidadEstado)
          val _tmpContactosExcluidosEstado: String
          _tmpContactosExcluidosEstado = _stmt.getText(_columnIndexOfContactosExcluidosEstado)
          val _tmpContactosPermitidosEstado: String
          _tmpContactosPermitidosEstado = _stmt.getText(_columnIndexOfContactosPermitidosEstado)
          _result =
              MyProfileEntity(_tmpPhoneNumber,_tmpNombre,_tmpEstadoPerfil,_tmpFotoPerfil,_tmpFechaNacimiento,_tmpMostrarCumple,_tmpIdioma,_tmpProfileSlot,_tmpPrivacidadEstado,_tmpContactosExcluidosEstado,_tmpContactosPermitidosEstado)
        } else {
          _result = null
        }
        _result
      } finally {
        // Runs whether mapping succeeds or throws, so the prepared statement is released on every
        // path.
        _stmt.close()
      }
    }
  }

  /**
   * Filters on profileSlot, which is not a key: when several rows share a slot one of them is
   * returned, and the query does not fix which; with no match it returns null.
   */
  public override suspend fun getProfileBySlot(slot: Int): MyProfileEntity? {
    val _sql: String = "SELECT * FROM my_profile WHERE profileSlot = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The single ? takes the slot at index 1; for example slot 2 runs WHERE profileSlot = 2.
        _stmt.bindLong(_argIndex, slot.toLong())
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfEstadoPerfil: Int = getColumnIndexOrThrow(_stmt, "estadoPerfil")
        val _columnIndexOfFotoPerfil: Int = getColumnIndexOrThrow(_stmt, "fotoPerfil")
        val _columnIndexOfFechaNacimiento: Int = getColumnIndexOrThrow(_stmt, "fechaNacimiento")
        val _columnIndexOfMostrarCumple: Int = getColumnIndexOrThrow(_stmt, "mostrarCumple")
        val _columnIndexOfIdioma: Int = getColumnIndexOrThrow(_stmt, "idioma")
        val _columnIndexOfProfileSlot: Int = getColumnIndexOrThrow(_stmt, "profileSlot")
        val _columnIndexOfPrivacidadEstado: Int = getColumnIndexOrThrow(_stmt, "privacidadEstado")
        val _columnIndexOfContactosExcluidosEstado: Int = getColumnIndexOrThrow(_stmt, "contactosExcluidosEstado")
        val _columnIndexOfContactosPermitidosEstado: Int = getColumnIndexOrThrow(_stmt, "contactosPermitidosEstado")
        val _result: MyProfileEntity?
        if (_stmt.step()) {
          val _tmpPhoneNumber: String
          _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpEstadoPerfil: String
          _tmpEstadoPerfil = _stmt.getText(_columnIndexOfEstadoPerfil)
          val _tmpFotoPerfil: String?
          if (_stmt.isNull(_columnIndexOfFotoPerfil)) {
            _tmpFotoPerfil = null
          } else {
            _tmpFotoPerfil = _stmt.getText(_columnIndexOfFotoPerfil)
          }
          val _tmpFechaNacimiento: String?
          if (_stmt.isNull(_columnIndexOfFechaNacimiento)) {
            _tmpFechaNacimiento = null
          } else {
            _tmpFechaNacimiento = _stmt.getText(_columnIndexOfFechaNacimiento)
          }
          val _tmpMostrarCumple: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMostrarCumple).toInt()
          _tmpMostrarCumple = _tmp != 0
          val _tmpIdioma: String
          _tmpIdioma = _stmt.getText(_columnIndexOfIdioma)
          val _tmpProfileSlot: Int
          _tmpProfileSlot = _stmt.getLong(_columnIndexOfProfileSlot).toInt()
          val _tmpPrivacidadEstado: String
          _tmpPrivacidadEstado = _stmt.getText(_columnIndexOfPrivacidadEstado)
          val _tmpContactosExcluidosEstado: String
          _tmpContactosExcluidosEstado = _stmt.getText(_columnIndexOfContactosExcluidosEstado)
          val _tmpContactosPermitidosEstado: String
          _tmpContactosPermitidosEstado = _stmt.getText(_columnIndexOfContactosPermitidosEstado)
          _result =
              MyProfileEntity(_tmpPhoneNumber,_tmpNombre,_tmpEstadoPerfil,_tmpFotoPerfil,_tmpFechaNacimiento,_tmpMostrarCumple,_tmpIdioma,_tmpProfileSlot,_tmpPrivacidadEstado,_tmpContactosExcluidosEstado,_tmpContactosPermitidosEstado)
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
   * Not suspend: nothing runs until the Flow is collected, and then the query reruns each time the
   * tracked my_profile table changes.
   */
  public override fun getAllProfiles(): Flow<List<MyProfileEntity>> {
    val _sql: String = "SELECT * FROM my_profile ORDER BY profileSlot ASC"
    // false means no transaction around the read; the table array names what to watch, so changes
    // to other tables do not re-emit.
    return createFlow(__db, false, arrayOf("my_profile")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfEstadoPerfil: Int = getColumnIndexOrThrow(_stmt, "estadoPerfil")
        val _columnIndexOfFotoPerfil: Int = getColumnIndexOrThrow(_stmt, "fotoPerfil")
        val _columnIndexOfFechaNacimiento: Int = getColumnIndexOrThrow(_stmt, "fechaNacimiento")
        val _columnIndexOfMostrarCumple: Int = getColumnIndexOrThrow(_stmt, "mostrarCumple")
        val _columnIndexOfIdioma: Int = getColumnIndexOrThrow(_stmt, "idioma")
        val _columnIndexOfProfileSlot: Int = getColumnIndexOrThrow(_stmt, "profileSlot")
        val _columnIndexOfPrivacidadEstado: Int = getColumnIndexOrThrow(_stmt, "privacidadEstado")
        val _columnIndexOfContactosExcluidosEstado: Int = getColumnIndexOrThrow(_stmt, "contactosExcluidosEstado")
        val _columnIndexOfContactosPermitidosEstado: Int = getColumnIndexOrThrow(_stmt, "contactosPermitidosEstado")
        // An empty table yields an empty list, not null.
        val _result: MutableList<MyProfileEntity> = mutableListOf()
        // Reads every row in ascending slot order, so slots 0, 1 and 3 come out in that order;
        // rows sharing a slot follow each other in no set order.
        while (_stmt.step()) {
          val _item: MyProfileEntity
          val _tmpPhoneNumber: String
          _tmpPhoneNumber = _stmt.getText(_columnIndexOfPhoneNumber)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpEstadoPerfil: String
          _tmpEstadoPerfil = _stmt.getText(_columnIndexOfEstadoPerfil)
          val _tmpFotoPerfil: String?
          if (_stmt.isNull(_columnIndexOfFotoPerfil)) {
            _tmpFotoPerfil = null
          } else {
            _tmpFotoPerfil = _stmt.getText(_columnIndexOfFotoPerfil)
          }
          val _tmpFechaNacimiento: String?
          if (_stmt.isNull(_columnIndexOfFechaNacimiento)) {
            _tmpFechaNacimiento = null
          } else {
            _tmpFechaNacimiento = _stmt.getText(_columnIndexOfFechaNacimiento)
          }
          val _tmpMostrarCumple: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfMostrarCumple).toInt()
          _tmpMostrarCumple = _tmp != 0
          val _tmpIdioma: String
          _tmpIdioma = _stmt.getText(_columnIndexOfIdioma)
          val _tmpProfileSlot: Int
          _tmpProfileSlot = _stmt.getLong(_columnIndexOfProfileSlot).toInt()
          val _tmpPrivacidadEstado: String
          _tmpPrivacidadEstado = _stmt.getText(_columnIndexOfPrivacidadEstado)
          val _tmpContactosExcluidosEstado: String
          _tmpContactosExcluidosEstado = _stmt.getText(_columnIndexOfContactosExcluidosEstado)
          val _tmpContactosPermitidosEstado: String
          _tmpContactosPermitidosEstado = _stmt.getText(_columnIndexOfContactosPermitidosEstado)
          _item =
              MyProfileEntity(_tmpPhoneNumber,_tmpNombre,_tmpEstadoPerfil,_tmpFotoPerfil,_tmpFechaNacimiento,_tmpMostrarCumple,_tmpIdioma,_tmpProfileSlot,_tmpPrivacidadEstado,_tmpContactosExcluidosEstado,_tmpContactosPermitidosEstado)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every row with the given slot, possibly several, and does nothing when none match;
   * collectors of getAllProfiles see the change after it commits.
   */
  public override suspend fun deleteProfileBySlot(slot: Int) {
    val _sql: String = "DELETE FROM my_profile WHERE profileSlot = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, slot.toLong())
        // One step executes the DELETE; there are no result rows to read.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
