package com.lanbeza.appgschat

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * Copia el contenido de [uri] a filesDir/[carpeta] con un nombre nuevo y la extensión [ext] (o la
 * de su tipo MIME); null si no se pudo leer o quedó vacío.
 */
fun copiarUriAInterno(context: Context, uri: Uri, carpeta: String, ext: String? = null): File? = try {
    val dir = File(context.filesDir, carpeta).apply { mkdirs() }
    val destino = File(dir, "${System.currentTimeMillis()}.${ext ?: extensionDeUri(context, uri, "jpg")}")
    context.contentResolver.openInputStream(uri)?.use { entrada -> destino.outputStream().use { entrada.copyTo(it) } }
    destino.takeIf { it.length() > 0 } ?: run { destino.delete(); null }
} catch (e: Exception) {
    android.util.Log.e("Archivos", "No se pudo copiar $uri: ${e.message}")
    null
}
