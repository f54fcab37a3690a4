package com.lanbeza.appgschat

import android.content.Context
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone

/** Nombre y teléfono del contacto elegido (una fila de teléfonos de la agenda); null si no se puede leer. */
fun leerContactoDeUri(context: Context, uri: Uri): Pair<String, String>? = try {
    // Column 0 is the name and column 1 the number. A blank number gives null, and a missing name
    // falls back to the number.
    context.contentResolver.query(uri, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), null, null, null)?.use { c ->
        if (c.moveToFirst() && !c.getString(1).isNullOrBlank()) (c.getString(0) ?: c.getString(1)) to c.getString(1) else null
    }
} catch (e: Exception) {
    // Any failure of the query, such as a missing permission, gives null.
    null
}
