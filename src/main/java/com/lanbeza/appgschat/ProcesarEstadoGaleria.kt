/*
 * Copies the content at a URI into internal storage under "estados" and types it as video or image
 * from its MIME type. Then, on the main thread, it either opens the description dialog with the
 * copied file's path or shows a failure toast.
 */
package com.lanbeza.appgschat

suspend fun procesarEstadoGaleria(
    context: android.content.Context,
    uri: android.net.Uri,
    mediaPathPend: androidx.compose.runtime.MutableState<String>,
    tipoEstadoPublicando: androidx.compose.runtime.MutableState<EstadoType>,
    descripcionMediaPend: androidx.compose.runtime.MutableState<String>,
    mostrarDialogDescMedia: androidx.compose.runtime.MutableState<Boolean>
) {
    val mimeType = context.contentResolver.getType(uri)
    // A null or non-video MIME type, such as image/png, is treated as a JPEG image.
    val isVideo = mimeType?.startsWith("video") == true
    val ext = if (isVideo) "mp4" else "jpg"
    val tipoEstado = if (isVideo) EstadoType.VIDEO
                     else EstadoType.IMAGE
    val dest = copiarUriAInterno(context, uri, "estados", ext)
    if (dest != null) {
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            abrirDialogDescripcion(mediaPathPend, tipoEstadoPublicando, descripcionMediaPend,
                mostrarDialogDescMedia, dest.absolutePath, tipoEstado)
        }
    } else {
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            android.widget.Toast.makeText(context, "No se pudo cargar el archivo", android.widget.Toast.LENGTH_SHORT).show()
        }
    }
}
