package com.lanbeza.appgschat

import android.content.Context
import android.provider.ContactsContract.CommonDataKinds.Phone

/** Contactos de la agenda del teléfono como (nombre, número); vacía sin permiso. */
fun leerContactosAgenda(context: Context): List<Pair<String, String>> = try {
    context.contentResolver.query(Phone.CONTENT_URI, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), null, null, Phone.DISPLAY_NAME)?.use { c ->
        buildList { while (c.moveToNext()) c.getString(1)?.let { add((c.getString(0) ?: it) to it) } }
    }.orEmpty()
} catch (e: SecurityException) {
    emptyList()
}
