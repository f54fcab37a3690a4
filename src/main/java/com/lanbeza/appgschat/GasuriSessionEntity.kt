package com.lanbeza.appgschat

import androidx.room.Entity
import androidx.room.PrimaryKey

// sessionId como clave primaria
@Entity(tableName = "gasuri_sessions")
data class GasuriSessionEntity(
    @PrimaryKey val sessionId: String,
    val nombre: String,                  // editable independientemente
    val ultimoMensaje: String = "",
    val creadaEn: Long = System.currentTimeMillis(),
    val ultimaActividad: Long = System.currentTimeMillis()
)
