package com.lanbeza.appgschat

import android.content.Context
import android.net.Uri
import java.io.File

/** Copia el contenido de [uri] a filesDir/[carpeta] (con la extensión [ext] si se da); null si no se pudo leer. */
fun copiarUriAInterno(context: Context, uri: Uri, carpeta: String, ext: String? = null): File? = runCatching {
    val destino = File(File(context.filesDir, carpeta).apply { mkdirs() }, "${System.currentTimeMillis()}" + (ext?.let { ".$it" } ?: ""))
    context.contentResolver.openInputStream(uri)!!.use { entrada -> destino.outputStream().use { entrada.copyTo(it) } }
    destino
}.getOrNull()
