package com.lanbeza.appgschat

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

/** Extensión del archivo de [uri]: por su tipo MIME, si no por su nombre, si no [default]. */
fun extensionDeUri(context: Context, uri: Uri, default: String): String =
    context.contentResolver.getType(uri)?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) }
        ?: MimeTypeMap.getFileExtensionFromUrl(uri.toString()).ifEmpty { default }
