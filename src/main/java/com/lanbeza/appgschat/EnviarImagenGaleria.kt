/*
 * Copies a gallery image with copiarUriAInterno and sends its absolute path to the chat as an
 * IMAGEN media message. If the copy returns null, a failure toast is shown instead.
 */
package com.lanbeza.appgschat

import android.content.Context
import android.net.Uri
import android.widget.Toast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun enviarImagenGaleria(
    context: Context,
    uri: Uri,
    viewModel: GasuriViewModel,
    chatId: String
) {
    val archivo = copiarUriAInterno(context, uri, "imagenes", null)
    if (archivo != null) {
        viewModel.enviarMensajeMedia(chatId, MensajeTipo.IMAGEN, archivo.absolutePath)
    } else {
        // The toast is shown on Dispatchers.Main because it needs the main thread.
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "No se pudo cargar la imagen", Toast.LENGTH_SHORT).show()
        }
    }
}
