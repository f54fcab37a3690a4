/*
 * Describes one my_profile row keyed by phoneNumber, so saving the same number again replaces that
 * row; every field except phoneNumber and nombre has a default.
 */
package com.lanbeza.appgschat

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "my_profile")
data class MyProfileEntity(
    @PrimaryKey val phoneNumber: String,
    val nombre: String,
    val estadoPerfil: String = "¡Hola! Estoy usando Gasuri.",
    val fotoPerfil: String? = null,
    val fechaNacimiento: String? = null,
    val mostrarCumple: Boolean = true,
    val idioma: String = "es",
    val profileSlot: Int = 0,
    val privacidadEstado: String = "TODOS",
    val contactosExcluidosEstado: String = "",
    val contactosPermitidosEstado: String = ""
)
