package com.lanbeza.appgschat

import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap

/** Extensión del archivo según el tipo MIME que da el ContentResolver; [default] si no se sabe. */
fun extensionDeUri(context: Context, uri: Uri, default: String): String =
    context.contentResolver.getType(uri)?.let { MimeTypeMap.getSingleton().getExtensionFromMimeType(it) } ?: default
