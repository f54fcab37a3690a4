/*
 * Implements ContactsDao against the `contacts` table of the given RoomDatabase. It turns each
 * ContactEntity into bound statement parameters, and turns each result row back into a
 * ContactEntity. Booleans are stored as integers 1 or 0. The two nullable text columns, fotoPerfil
 * and fechaNacimiento, are bound or read as SQL NULL. Every write runs through performSuspending
 * as a non-read-only call inside a transaction. The single-row lookups run read-only without a
 * transaction. The list queries are returned as Flows from createFlow, which watch the `contacts`
 * table and re-run their query when it changes. Each query prepares a statement, binds its
 * arguments, resolves columns by name, steps through the rows, and closes the statement in a
 * finally block.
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
 * Holds one RoomDatabase and one insert adapter, both set in init and shared by every method.
 * Instances keep no other state, so all query results come from the database at call time.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL")
public class ContactsDao_Impl(
  __db: RoomDatabase,
) : ContactsDao {
  /**
   * The single database handle passed to every performSuspending and createFlow call, so all
   * reads, writes and observed Flows go through the same database.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by insertContact. It holds the INSERT statement text and the
   * column binding order.
   */
  private val __insertAdapterOfContactEntity: EntityInsertAdapter<ContactEntity>
  init {
    this.__db = __db
    // INSERT OR REPLACE means that a row which conflicts on a unique or primary key is deleted and
    // the new row is written in full. Every column takes the value from the passed entity. For
    // example, inserting an entity with estaBloqueado false over a stored row where it is 1 leaves
    // the row unblocked.
    this.__insertAdapterOfContactEntity = object : EntityInsertAdapter<ContactEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `contacts` (`phoneNumber`,`nombre`,`estadoPerfil`,`fotoPerfil`,`fechaNacimiento`,`mostrarCumple`,`esFavorito`,`estaBloqueado`,`notificacionesActivas`,`fechaAgregado`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Parameter positions 1 to 10 must follow the column list in createQuery exactly. Reordering
      // either one without the other would write values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: ContactEntity) {
        statement.bindText(1, entity.phoneNumber)
        statement.bindText(2, entity.nombre)
        statement.bindText(3, entity.estadoPerfil)
        // fotoPerfil may be null, so it is bound with bindNull rather than bindText. The reading
        // code checks isNull on the same column.
        val _tmpFotoPerfil: String? = entity.fotoPerfil
        if (_tmpFotoPerfil == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpFotoPerfil)
        }
        // fechaNacimiento follows the same null handling as fotoPerfil and is stored at position
        // 5.
        val _tmpFechaNacimiento: String? = entity.fechaNacimiento
        if (_tmpFechaNacimiento == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpFechaNacimiento)
        }
        // Each Boolean is stored as an integer, for example mostrarCumple true becomes 1 and false
        // becomes 0. The readers turn any nonzero value back into true.
        val _tmp: Int = if (entity.mostrarCumple) 1 else 0
        statement.bindLong(6, _tmp.toLong())
        val _tmp_1: Int = if (entity.esFavorito) 1 else 0
        statement.bindLong(7, _tmp_1.toLong())
        val _tmp_2: Int = if (entity.estaBloqueado) 1 else 0
        statement.bindLong(8, _tmp_2.toLong())
        val _tmp_3: Int = if (entity.notificacionesActivas) 1 else 0
        statement.bindLong(9, _tmp_3.toLong())
        // fechaAgregado is already a Long, so it is bound directly with no conversion.
        statement.bindLong(10, entity.fechaAgregado)
      }
    }
  }

  /**
   * Runs the adapter insert on a writable connection inside a transaction. A row with the same
   * conflicting key is replaced, not kept alongside the new one.
   */
  public override suspend fun insertContact(contact: ContactEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfContactEntity.insert(_connection, contact)
  }

  /**
   * Returns only contacts whose estaBloqueado is 0, ordered by nombre ascending. Once
   * bloquearContacto sets the flag to 1, the contact drops out of the next emitted list.
   */
  public override fun getAllContacts(): Flow<List<ContactEntity>> {
    val _sql: String = "SELECT * FROM contacts WHERE estaBloqueado = 0 ORDER BY nombre ASC"
    // The false argument runs each query outside a transaction. The table list makes the Flow emit
    // a freshly queried list whenever `contacts` changes through this database.
    return createFlow(__db, false, arrayOf("contacts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the prepared statement even if reading a column or building an
      // entity throws.
      try {
        // Columns are looked up by name, so the mapping does not depend on the column order that
        // SELECT * produces. A missing column throws instead of returning a bad index.
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfEstadoPerfil: Int = getColumnIndexOrThrow(_stmt, "estadoPerfil")
        val _columnIndexOfFotoPerfil: Int = getColumnIndexOrThrow(_stmt, "fotoPerfil")
        val _columnIndexOfFechaNacimiento: Int = getColumnIndexOrThrow(_stmt, "fechaNacimiento")
        val _columnIndexOfMostrarCumple: Int = getColumnIndexOrThrow(_stmt, "mostrarCumple")
        val _columnIndexOfEsFavorito: Int = getColumnIndexOrThrow(_stmt, "esFavorito")
        val _columnIndexOfEstaBloqueado: Int = getColumnIndexOrThrow(_stmt, "estaBloqueado")
        val _columnIndexOfNotificacionesActivas: Int = getColumnIndexOrThrow(_stmt, "notificacionesActivas")
        val _columnIndexOfFechaAgregado: Int = getColumnIndexOrThrow(_stmt, "fechaAgregado")
        // Starts empty, so a table with no unblocked rows emits an empty list, not null.
        val _result: MutableList<ContactEntity> = mutableListOf()
        // step returns false after the last row, which ends the loop. Each true step exposes one
        // row for the getters below.
        while (_stmt.step()) {
          val _item: ContactEntity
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
          // The stored integer is read as a Long and narrowed to Int, and any value other than 0
          // maps to true. For example 1 gives true and 0 gives false.
          _tmp = _stmt.getLong(_columnIndexOfMostrarCumple).toInt()
          _tmpMostrarCumple = _tmp != 0
          val _tmpEsFavorito: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEsFavorito).toInt()
          _tmpEsFavorito = _tmp_1 != 0
          val _tmpEstaBloqueado: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfEstaBloqueado).toInt()
          _tmpEstaBloqueado = _tmp_2 != 0
          val _tmpNotificacionesActivas: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNotificacionesActivas).toInt()
          _tmpNotificacionesActivas = _tmp_3 != 0
          val _tmpFechaAgregado: Long
          _tmpFechaAgregado = _stmt.getLong(_columnIndexOfFechaAgregado)
          // The arguments are positional, so their order must match the ContactEntity
          // constructor's parameter order.
          _item = ContactEntity(_tmpPhoneNumber,_tmpNombre,_tmpEstadoPerfil,_tmpFotoPerfil,_tmpFechaNacimiento,_tmpMostrarCumple,_tmpEsFavorito,_tmpEstaBloqueado,_tmpNotificacionesActivas,_tmpFechaAgregado)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds the contact with exactly this phoneNumber, with no normalization of the argument. It
   * runs read-only and outside a transaction, and returns null when no row matches.
   */
  public override suspend fun getContact(phoneNumber: String): ContactEntity? {
    val _sql: String = "SELECT * FROM contacts WHERE phoneNumber = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Binds phoneNumber to the single placeholder. Parameter indices start at 1.
        _stmt.bindText(_argIndex, phoneNumber)
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfEstadoPerfil: Int = getColumnIndexOrThrow(_stmt, "estadoPerfil")
        val _columnIndexOfFotoPerfil: Int = getColumnIndexOrThrow(_stmt, "fotoPerfil")
        val _columnIndexOfFechaNacimiento: Int = getColumnIndexOrThrow(_stmt, "fechaNacimiento")
        val _columnIndexOfMostrarCumple: Int = getColumnIndexOrThrow(_stmt, "mostrarCumple")
        val _columnIndexOfEsFavorito: Int = getColumnIndexOrThrow(_stmt, "esFavorito")
        val _columnIndexOfEstaBloqueado: Int = getColumnIndexOrThrow(_stmt, "estaBloqueado")
        val _columnIndexOfNotificacionesActivas: Int = getColumnIndexOrThrow(_stmt, "notificacionesActivas")
        val _columnIndexOfFechaAgregado: Int = getColumnIndexOrThrow(_stmt, "fechaAgregado")
        val _result: ContactEntity?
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
          val _tmpEsFavorito: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEsFavorito).toInt()
          _tmpEsFavorito = _tmp_1 != 0
          val _tmpEstaBloqueado: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfEstaBloqueado).toInt()
          _tmpEstaBloqueado = _tmp_2 != 0
          val _tmpNotificacionesActivas: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNotificacionesActivas).toInt()
          _tmpNotificacionesActivas = _tmp_3 != 0
          val _tmpFechaAgregado: Long
          _tmpFechaAgregado = _stmt.getLong(_columnIndexOfFechaAgregado)
          _result = ContactEntity(_tmpPhoneNumber,_tmpNombre,_tmpEstadoPerfil,_tmpFotoPerfil,_tmpFechaNacimiento,_tmpMostrarCumple,_tmpEsFavorito,_tmpEstaBloqueado,_tmpNotificacionesActivas,_tmpFechaAgregado)
        } else {
          // No matching row leaves the result null, which the caller receives directly.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Matches on the last ten characters of the stored number after removing '+', '-' and spaces.
   * For example, a stored "+1 234-567-8901" becomes "12345678901", and SUBSTR with -10 gives
   * "2345678901". diez is compared as given, so the caller must pass it in that same stripped
   * form. Any other characters, such as parentheses, stay in the stored value.
   */
  public override suspend fun getContactByLastTen(diez: String): ContactEntity? {
    // LIMIT 1 with no ORDER BY means that, when several stored numbers share the same last ten
    // characters, the query returns only one of them with no defined choice.
    val _sql: String = "SELECT * FROM contacts WHERE SUBSTR(REPLACE(REPLACE(REPLACE(phoneNumber,'+',''),'-',''),' ',''), -10) = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // diez is the only bound value. The normalization happens on the stored column inside the
        // SQL, not on the argument.
        _stmt.bindText(_argIndex, diez)
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfEstadoPerfil: Int = getColumnIndexOrThrow(_stmt, "estadoPerfil")
        val _columnIndexOfFotoPerfil: Int = getColumnIndexOrThrow(_stmt, "fotoPerfil")
        val _columnIndexOfFechaNacimiento: Int = getColumnIndexOrThrow(_stmt, "fechaNacimiento")
        val _columnIndexOfMostrarCumple: Int = getColumnIndexOrThrow(_stmt, "mostrarCumple")
        val _columnIndexOfEsFavorito: Int = getColumnIndexOrThrow(_stmt, "esFavorito")
        val _columnIndexOfEstaBloqueado: Int = getColumnIndexOrThrow(_stmt, "estaBloqueado")
        val _columnIndexOfNotificacionesActivas: Int = getColumnIndexOrThrow(_stmt, "notificacionesActivas")
        val _columnIndexOfFechaAgregado: Int = getColumnIndexOrThrow(_stmt, "fechaAgregado")
        val _result: ContactEntity?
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
          val _tmpEsFavorito: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEsFavorito).toInt()
          _tmpEsFavorito = _tmp_1 != 0
          val _tmpEstaBloqueado: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfEstaBloqueado).toInt()
          _tmpEstaBloqueado = _tmp_2 != 0
          val _tmpNotificacionesActivas: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNotificacionesActivas).toInt()
          _tmpNotificacionesActivas = _tmp_3 != 0
          val _tmpFechaAgregado: Long
          _tmpFechaAgregado = _stmt.getLong(_columnIndexOfFechaAgregado)
          _result = ContactEntity(_tmpPhoneNumber,_tmpNombre,_tmpEstadoPerfil,_tmpFotoPerfil,_tmpFechaNacimiento,_tmpMostrarCumple,_tmpEsFavorito,_tmpEstaBloqueado,_tmpNotificacionesActivas,_tmpFechaAgregado)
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
   * Returns contacts whose nombre or phoneNumber contains the query anywhere, by joining '%' on
   * both sides. For example "ana" matches a nombre of "Mariana". Unlike getAllContacts, blocked
   * contacts are included and no ORDER BY is applied. '%' or '_' inside the query act as LIKE
   * wildcards, and an empty query matches every row.
   */
  public override fun searchContacts(query: String): Flow<List<ContactEntity>> {
    // The query appears in two places in the SQL, so it has to be bound twice.
    val _sql: String = "SELECT * FROM contacts WHERE nombre LIKE '%' || ? || '%' OR phoneNumber LIKE '%' || ? || '%'"
    return createFlow(__db, false, arrayOf("contacts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Position 1 is the placeholder in the nombre LIKE clause.
        _stmt.bindText(_argIndex, query)
        _argIndex = 2
        // Position 2 is the placeholder in the phoneNumber LIKE clause and gets the same text.
        _stmt.bindText(_argIndex, query)
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfEstadoPerfil: Int = getColumnIndexOrThrow(_stmt, "estadoPerfil")
        val _columnIndexOfFotoPerfil: Int = getColumnIndexOrThrow(_stmt, "fotoPerfil")
        val _columnIndexOfFechaNacimiento: Int = getColumnIndexOrThrow(_stmt, "fechaNacimiento")
        val _columnIndexOfMostrarCumple: Int = getColumnIndexOrThrow(_stmt, "mostrarCumple")
        val _columnIndexOfEsFavorito: Int = getColumnIndexOrThrow(_stmt, "esFavorito")
        val _columnIndexOfEstaBloqueado: Int = getColumnIndexOrThrow(_stmt, "estaBloqueado")
        val _columnIndexOfNotificacionesActivas: Int = getColumnIndexOrThrow(_stmt, "notificacionesActivas")
        val _columnIndexOfFechaAgregado: Int = getColumnIndexOrThrow(_stmt, "fechaAgregado")
        // An empty list is emitted when nothing matches.
        val _result: MutableList<ContactEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ContactEntity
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
          val _tmpEsFavorito: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEsFavorito).toInt()
          _tmpEsFavorito = _tmp_1 != 0
          val _tmpEstaBloqueado: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfEstaBloqueado).toInt()
          _tmpEstaBloqueado = _tmp_2 != 0
          val _tmpNotificacionesActivas: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNotificacionesActivas).toInt()
          _tmpNotificacionesActivas = _tmp_3 != 0
          val _tmpFechaAgregado: Long
          _tmpFechaAgregado = _stmt.getLong(_columnIndexOfFechaAgregado)
          _item = ContactEntity(_tmpPhoneNumber,_tmpNombre,_tmpEstadoPerfil,_tmpFotoPerfil,_tmpFechaNacimiento,_tmpMostrarCumple,_tmpEsFavorito,_tmpEstaBloqueado,_tmpNotificacionesActivas,_tmpFechaAgregado)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns only rows whose esFavorito equals exactly 1, in no specified order, and includes
   * blocked contacts. Every writer in this class stores 1 or 0, so the filter agrees with the
   * nonzero-is-true mapping used when reading.
   */
  public override fun getFavoritos(): Flow<List<ContactEntity>> {
    val _sql: String = "SELECT * FROM contacts WHERE esFavorito = 1"
    return createFlow(__db, false, arrayOf("contacts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfPhoneNumber: Int = getColumnIndexOrThrow(_stmt, "phoneNumber")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfEstadoPerfil: Int = getColumnIndexOrThrow(_stmt, "estadoPerfil")
        val _columnIndexOfFotoPerfil: Int = getColumnIndexOrThrow(_stmt, "fotoPerfil")
        val _columnIndexOfFechaNacimiento: Int = getColumnIndexOrThrow(_stmt, "fechaNacimiento")
        val _columnIndexOfMostrarCumple: Int = getColumnIndexOrThrow(_stmt, "mostrarCumple")
        val _columnIndexOfEsFavorito: Int = getColumnIndexOrThrow(_stmt, "esFavorito")
        val _columnIndexOfEstaBloqueado: Int = getColumnIndexOrThrow(_stmt, "estaBloqueado")
        val _columnIndexOfNotificacionesActivas: Int = getColumnIndexOrThrow(_stmt, "notificacionesActivas")
        val _columnIndexOfFechaAgregado: Int = getColumnIndexOrThrow(_stmt, "fechaAgregado")
        val _result: MutableList<ContactEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ContactEntity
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
          val _tmpEsFavorito: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfEsFavorito).toInt()
          _tmpEsFavorito = _tmp_1 != 0
          val _tmpEstaBloqueado: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfEstaBloqueado).toInt()
          _tmpEstaBloqueado = _tmp_2 != 0
          val _tmpNotificacionesActivas: Boolean
          val _tmp_3: Int
          _tmp_3 = _stmt.getLong(_columnIndexOfNotificacionesActivas).toInt()
          _tmpNotificacionesActivas = _tmp_3 != 0
          val _tmpFechaAgregado: Long
          _tmpFechaAgregado = _stmt.getLong(_columnIndexOfFechaAgregado)
          _item = ContactEntity(_tmpPhoneNumber,_tmpNombre,_tmpEstadoPerfil,_tmpFotoPerfil,_tmpFechaNacimiento,_tmpMostrarCumple,_tmpEsFavorito,_tmpEstaBloqueado,_tmpNotificacionesActivas,_tmpFechaAgregado)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets esFavorito to the given value instead of flipping the stored one. For example, passing
   * false twice leaves it 0. An unknown phoneNumber updates no rows and raises no error.
   */
  public override suspend fun toggleFavorito(phoneNumber: String, esFavorito: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE contacts SET esFavorito = ? WHERE phoneNumber = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // Converts the Boolean to 1 or 0, the same form the insert adapter uses and getFavoritos
      // filters on.
      val _tmp: Int = if (esFavorito) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, phoneNumber)
      // One step runs the UPDATE. The statement returns no rows, so the step result is not used.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Sets estaBloqueado to 1 for the exact phoneNumber, which hides the contact from
   * getAllContacts. In this class, only insertContact with a false flag writes it back to 0.
   */
  public override suspend fun bloquearContacto(phoneNumber: String): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE contacts SET estaBloqueado = 1 WHERE phoneNumber = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, phoneNumber)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Stores notificacionesActivas as 1 or 0 from the given flag for the exact phoneNumber. No rows
   * change when the number is not stored.
   */
  public override suspend fun toggleNotificaciones(phoneNumber: String, activas: Boolean): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE contacts SET notificacionesActivas = ? WHERE phoneNumber = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      val _tmp: Int = if (activas) 1 else 0
      _stmt.bindLong(_argIndex, _tmp.toLong())
      _argIndex = 2
      _stmt.bindText(_argIndex, phoneNumber)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Replaces fotoPerfil for the exact phoneNumber. Passing null stores SQL NULL, which reads back
   * as a null fotoPerfil.
   */
  public override suspend fun updateFotoPerfil(phoneNumber: String, url: String?): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE contacts SET fotoPerfil = ? WHERE phoneNumber = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      // bindText takes only a non-null String, so a null url needs its own bindNull branch.
      if (url == null) {
        _stmt.bindNull(_argIndex)
      } else {
        _stmt.bindText(_argIndex, url)
      }
      _argIndex = 2
      _stmt.bindText(_argIndex, phoneNumber)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Updates nombre and estadoPerfil together in one statement inside a transaction, so observers
   * never see one changed without the other. Because getAllContacts orders by nombre, a rename can
   * move the contact in the next emitted list.
   */
  public override suspend fun updateNombreYEstado(
    phoneNumber: String,
    nombre: String,
    estadoPerfil: String,
  ): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "UPDATE contacts SET nombre = ?, estadoPerfil = ? WHERE phoneNumber = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // Parameters are bound in SQL order: nombre at 1, estadoPerfil at 2, and the phoneNumber
      // filter at 3.
      var _argIndex: Int = 1
      _stmt.bindText(_argIndex, nombre)
      _argIndex = 2
      _stmt.bindText(_argIndex, estadoPerfil)
      _argIndex = 3
      _stmt.bindText(_argIndex, phoneNumber)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Reports the type converters this implementation needs. Every column is handled as text,
   * integer or long directly, so the list is empty.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
