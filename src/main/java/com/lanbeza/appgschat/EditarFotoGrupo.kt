/*
 * Copies the picked URI with copiarUriAInterno and, only when a file comes back, stores its
 * absolute path in the given Compose state.
 */
package com.lanbeza.appgschat

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun editarFotoGrupo(context: Context, uri: Uri, fotoGrupoEditPath: MutableState<String?>) {
    val archivo = copiarUriAInterno(context, uri, "imagenes")
    if (archivo != null) {
        // The state is written on Dispatchers.Main so Compose sees the change on the main thread.
        withContext(Dispatchers.Main) { fotoGrupoEditPath.value = archivo.absolutePath }
    }
}
