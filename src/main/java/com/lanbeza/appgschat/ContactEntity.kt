package com.lanbeza.appgschat

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

/**
 * phoneNumber is the key, so numbers must be stored in one consistent format to avoid duplicate
 * rows.
 */
@Entity(tableName = "contactos")
data class ContactEntity(
    @PrimaryKey
    val phoneNumber: String,
    val nombre: String,
    val estadoPerfil: String = "¡Hola! Estoy usando Gasuri.",
    val fotoPerfil: String? = null,
    val fechaNacimiento: String? = null,
    val mostrarCumple: Boolean = true,
    val esFavorito: Boolean = false,
    val estaBloqueado: Boolean = false,
    val notificacionesActivas: Boolean = true,
    val fechaAgregado: Long = System.currentTimeMillis()
) {
    /** Emoji del avatar en la búsqueda; ninguna columna lo guarda, así que no hay (se muestra la inicial). */
    @get:Ignore
    val emojiAvatar: String? get() = null
}
