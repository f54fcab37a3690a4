package com.lanbeza.appgschat

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Copia la Uri de la foto al directorio interno "imagenes" y guarda su ruta
 * en el estado desde el hilo principal.
 */
suspend fun dialogoCrearGrupoFotoLauncher(
    context            : Context,
    uri                : Uri,
    fotoGrupoLocalPath : MutableState<String>
) {
    // A null result means the copy failed. In that case the previous photo path stays unchanged
    // and nothing is reported.
    val archivo = copiarUriAInterno(context, uri, "imagenes")
    archivo?.let {
        // The MutableState is written on the main thread, because this function may run on a
        // background dispatcher.
        withContext(Dispatchers.Main) {
            fotoGrupoLocalPath.value = it.absolutePath
        }
    }
}
