package com.lanbeza.appgschat

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Registro para llevar la cuenta del espacio ocupado por medios.
 * No guardamos el binario, solo la referencia y el peso.
 */
@Entity(tableName = "media_items")
data class MediaItemEntity(
    @PrimaryKey val mediaId: String,
    val chatId: String,
    val senderId: String,
    val localPath: String,        // Ruta en el storage del celular
    val type: String,             // IMAGE, VIDEO, AUDIO, DOCUMENT
    val fileName: String,         // El nombre visible (ej: "contrato.pdf")
    val fileSize: Long,           // En bytes
    val timestamp: Long = System.currentTimeMillis(),
    val isUploaded: Boolean = false, // Para subir al servidor cuando haya red
    val serverUrl: String? = null
)
