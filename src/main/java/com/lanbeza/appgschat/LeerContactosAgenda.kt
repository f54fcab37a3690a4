package com.lanbeza.appgschat

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.provider.ContactsContract.CommonDataKinds.Phone
import androidx.core.content.ContextCompat

/**
 * Los teléfonos de la agenda como pares (nombre, número), por nombre, un par por número (últimos
 * 10 dígitos); vacía sin el permiso READ_CONTACTS.
 */
fun leerContactosAgenda(context: Context): List<Pair<String, String>> {
    // Without READ_CONTACTS no query runs.
    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) return emptyList()
    val lista = mutableListOf<Pair<String, String>>()
    context.contentResolver.query(Phone.CONTENT_URI, arrayOf(Phone.DISPLAY_NAME, Phone.NUMBER), null, null, Phone.DISPLAY_NAME + " ASC")?.use { c ->
        while (c.moveToNext()) {
            // Rows with no number are skipped; a missing name falls back to the number.
            val numero = c.getString(1) ?: continue
            lista += (c.getString(0) ?: numero) to numero
        }
    }
    // Deduplicates on the last 10 digits and keeps the first in name order. For example, "+52 55
    // 1234 5678" and "5512345678" both reduce to "5512345678".
    return lista.distinctBy { it.second.filter { d -> d.isDigit() }.takeLast(10) }
}
