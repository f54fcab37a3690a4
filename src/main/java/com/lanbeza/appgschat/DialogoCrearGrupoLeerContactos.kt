package com.lanbeza.appgschat

import android.content.Context

/**
 * Lee los contactos de la agenda y devuelve una lista de pares.
 */
fun dialogoCrearGrupoLeerContactos(context: Context): List<Pair<String, String>> {
    // Each pair comes straight from leerContactosAgenda and is not filtered.
    return leerContactosAgenda(context)
}
