/*
 * Returns the pairs produced by leerContactosAgenda for the given context.
 */
package com.lanbeza.appgschat

import android.content.Context

suspend fun cargarListaContactos(context: Context): List<Pair<String, String>> =
    leerContactosAgenda(context)
