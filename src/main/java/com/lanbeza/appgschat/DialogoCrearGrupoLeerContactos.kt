package com.lanbeza.appgschat

import android.content.Context

/**
 * Lee los contactos de la agenda y devuelve una lista de pares.
 */
private fun dialogoCrearGrupoLeerContactos(context: Context): List<Pair<String, String>> {
    // Each pair comes straight from leerContactosAgendaGrupo and is not filtered.
    return leerContactosAgendaGrupo(context)
}
