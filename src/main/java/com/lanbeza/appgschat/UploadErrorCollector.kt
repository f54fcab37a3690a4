/*
 * Collects string events and turns those starting with UPLOAD_FAILED into a long toast chosen by
 * the media kind after the prefix; all other events are ignored.
 */
package com.lanbeza.appgschat

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.flow.FlowCollector

/** Shows a toast for each upload error on the view model's events. */
class UploadErrorCollector(private val context: Context) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // A bare UPLOAD_FAILED matches too; removePrefix leaves it unchanged, so it gets the
        // generic message.
        if (value.startsWith("UPLOAD_FAILED")) {
            val tipo = value.removePrefix("UPLOAD_FAILED:").lowercase()
            // Checks run in order and the first match wins, e.g. UPLOAD_FAILED:VIDEO lowercases to
            // video.
            val msg = when {
                tipo.contains("video") -> "No se pudo enviar el video. Puede ser muy grande o sin conexión."
                tipo.contains("imagen") -> "No se pudo enviar la foto. Verifica tu conexión."
                tipo.contains("audio") -> "No se pudo enviar el audio. Verifica tu conexión."
                tipo.contains("document") -> "No se pudo enviar el archivo. Puede ser muy grande."
                else -> "Error al enviar el archivo. Se reintentó 3 veces sin éxito."
            }
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }
    }
}
