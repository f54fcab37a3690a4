package com.lanbeza.appgschat

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Reads a picked contact from the Uri and, when one is read, sends it to the chat on the main
 * thread.
 */
suspend fun procesarContactoSeleccionado(context: Context, uri: Uri, viewModel: GasuriViewModel, chatId: String) {
    val info = leerContactoDeUri(context, uri) ?: return
    withContext(Dispatchers.Main) { enviarContactoCompartido(viewModel, chatId, info) }
}
