/*
 * Copies a gallery image from its content Uri into an imagenes folder in internal storage, passes
 * the copy's path to the view model's profile-photo upload, then clears the uploading flag.
 */
package com.lanbeza.appgschat

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import java.io.File
import java.io.FileOutputStream

suspend fun copiarFotoGaleria(
        context: Context,
        uri: Uri,
        viewModel: GasuriViewModel,
        subiendoFoto: MutableState<Boolean>
) {
    try {
        val extension = extensionDeUri(context, uri, "jpg")
        val carpetaImagenes = File(context.filesDir, "imagenes")
        carpetaImagenes.mkdirs()
        // The millisecond timestamp gives each copy a new file name.
        val archivoDestino = File(carpetaImagenes, "perfil_${System.currentTimeMillis()}.$extension")
        // Copia la imagen elegida a almacenamiento interno antes de subirla
        context.contentResolver.openInputStream(uri)?.use { entrada ->
            FileOutputStream(archivoDestino).use { salida ->
                entrada.copyTo(salida)
            }
        }
        // If openInputStream returns null, no file is created, so the upload is skipped, as it is
        // for an empty copy.
        if (archivoDestino.exists() && archivoDestino.length() > 0) {
            viewModel.subirFotoPerfil(archivoDestino.absolutePath)
        }
    } catch (e: Exception) {
        android.util.Log.e("Profile", "Error al copiar imagen: ${e.message}")
    } finally {
        // Runs on success, failure or skip, so the flag returns to false.
        finalizarSubidaGaleria(subiendoFoto)
    }
}
