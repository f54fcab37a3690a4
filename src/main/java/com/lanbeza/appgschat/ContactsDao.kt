/*
 * Room data access for the contactos table. The list queries return Flows that emit again when the
 * table changes, while single lookups and writes are suspend functions run from coroutines. Rows
 * are keyed by phoneNumber, so inserting an existing number replaces that row, and each UPDATE
 * changes only the named columns of the matching row.
 */
package com.lanbeza.appgschat

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ContactsDao {

    @Query("SELECT * FROM contactos ORDER BY nombre ASC")
    fun getAllContacts(): Flow<List<ContactEntity>>

    /**
     * Matches the text anywhere in the name or number, so an empty query returns every contact and
     * "55" finds any number containing 55.
     */
    @Query("SELECT * FROM contactos WHERE nombre LIKE '%' || :query || '%' OR phoneNumber LIKE '%' || :query || '%' ORDER BY nombre ASC")
    fun searchContacts(query: String): Flow<List<ContactEntity>>

    @Query("SELECT * FROM contactos WHERE phoneNumber = :phoneNumber")
    suspend fun getContact(phoneNumber: String): ContactEntity?

    @Query("SELECT * FROM contactos WHERE phoneNumber LIKE '%' || :diez ORDER BY nombre ASC LIMIT 1")
    suspend fun getContactByLastTen(diez: String): ContactEntity?

    @Query("SELECT * FROM contactos WHERE estaBloqueado = 0 AND esFavorito = 1 ORDER BY nombre ASC")
    fun getFavoritos(): Flow<List<ContactEntity>>

    /**
     * REPLACE overwrites the whole row, so a freshly built ContactEntity resets stored flags such
     * as esFavorito to the values it carries.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertContact(contact: ContactEntity)

    @Query("UPDATE contactos SET esFavorito = :esFavorito WHERE phoneNumber = :phoneNumber")
    suspend fun toggleFavorito(phoneNumber: String, esFavorito: Boolean)

    @Query("UPDATE contactos SET notificacionesActivas = :activas WHERE phoneNumber = :phoneNumber")
    suspend fun toggleNotificaciones(phoneNumber: String, activas: Boolean)

    @Query("UPDATE contactos SET fotoPerfil = :url WHERE phoneNumber = :phoneNumber")
    suspend fun updateFotoPerfil(phoneNumber: String, url: String?)

    @Query("UPDATE contactos SET nombre = :nombre, estadoPerfil = :estadoPerfil WHERE phoneNumber = :phoneNumber")
    suspend fun updateNombreYEstado(phoneNumber: String, nombre: String, estadoPerfil: String)

    /**
     * Only sets the flag, and nothing in this DAO clears it; blocked contacts then drop out of
     * getFavoritos.
     */
    @Query("UPDATE contactos SET estaBloqueado = 1 WHERE phoneNumber = :phoneNumber")
    suspend fun bloquearContacto(phoneNumber: String)

}
