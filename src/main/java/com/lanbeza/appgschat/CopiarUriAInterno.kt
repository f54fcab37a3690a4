package com.lanbeza.appgschat

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * Copia el contenido de [uri] a filesDir/[carpeta] con un nombre nuevo; sin [ext] usa la del propio
 * archivo. Devuelve null si no se pudo leer o quedó vacío.
 */
fun copiarUriAInterno(context: Context, uri: Uri, carpeta: String, ext: String? = null): File? = try {
    val destino = File(File(context.filesDir, carpeta).apply { mkdirs() },
        "${System.currentTimeMillis()}.${ext ?: extensionDeUri(context, uri, "jpg")}")
    context.contentResolver.openInputStream(uri)?.use { entrada -> destino.outputStream().use { entrada.copyTo(it) } }
    destino.takeIf { it.length() > 0 }
} catch (e: Exception) {
    null
}
