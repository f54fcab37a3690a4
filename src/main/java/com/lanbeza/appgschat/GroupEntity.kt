package com.lanbeza.appgschat

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * Each row is keyed by groupId. creadoEn defaults to epoch milliseconds at construction.
 */
@Entity(tableName = "groups")
data class GroupEntity(
    @PrimaryKey val groupId: String,
    val nombre: String,
    val descripcion: String = "",
    val fotoPerfil: String? = null,
    val adminId: String,
    val creadoEn: Long = System.currentTimeMillis(),
    val ultimoMensaje: String = "",
    val ultimoMensajeTimestamp: Long = 0L
) {
    /** The group's chat id, as search results open it; not a column. */
    @get:Ignore
    val peerId: String get() = groupId
}
