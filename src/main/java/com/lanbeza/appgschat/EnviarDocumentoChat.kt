/*
 * Copies a picked document into internal storage and sends its absolute path to the given chat as
 * a DOCUMENTO media message. If the copy returns null, a short toast reports the failure instead.
 */
package com.lanbeza.appgschat

import android.content.Context
import android.net.Uri
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun enviarDocumentoChat(
    context: Context,
    uri: Uri,
    viewModel: GasuriViewModel,
    chatId: String
) {
    val archivo = copiarDocumentoAInterno(context, uri)
    if (archivo != null) {
        viewModel.enviarMensajeMedia(chatId, MensajeTipo.DOCUMENTO, archivo.absolutePath)
    } else {
        // The toast is shown on Dispatchers.Main because it needs the main thread.
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "No se pudo cargar el documento", Toast.LENGTH_SHORT).show()
        }
    }
}
