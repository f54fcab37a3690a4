package com.lanbeza.appgschat

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

/**
 * Archivo vacío en la caché (carpeta imagenes/, la de res/xml/file_paths.xml) para que la cámara
 * guarde la foto, con su Uri del FileProvider de la app; null si no se pudo crear.
 */
fun crearArchivoFotoTemporal(context: Context): Pair<File, Uri>? = try {
    val carpeta = File(context.cacheDir, "imagenes").apply { mkdirs() }
    val archivo = File.createTempFile("foto_", ".jpg", carpeta)
    archivo to FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", archivo)
} catch (e: Exception) {
    android.util.Log.e("Profile", "No se pudo crear el archivo de la foto: ${e.message}")
    null
}
