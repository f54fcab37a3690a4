/*
 * Replaces agendaCargada's list wholesale with nuevos; nothing is merged.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

fun updateAgendaCargada(nuevos: List<Pair<String, String>>, agendaCargada: MutableState<List<Pair<String, String>>>) {
    agendaCargada.value = nuevos
}
