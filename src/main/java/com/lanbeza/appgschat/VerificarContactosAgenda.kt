/*
 * Loads address-book contacts, drops those already in the group or chat, publishes the rest, then
 * checks their numbers through the view model and stores the result.
 */
package com.lanbeza.appgschat

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun verificarContactosAgenda(
    context: Context,
    viewModel: GasuriViewModel,
    yaEnGrupo: Set<String>,
    contactosChat: State<List<ContactEntity>>,
    agendaCargada: MutableState<List<Pair<String, String>>>,
    verificandoAgenda: MutableState<Boolean>,
    gasuriVerifAgenda: MutableState<Map<String, Boolean>>
) {
    val agenda = leerContactosAgenda(context)
    // Numbers are compared by their last 10 digits, ignoring any formatting
    val agendaFiltrada = agenda.filter { (_, numero) ->
        val digits = numero.filter { it.isDigit() }.takeLast(10)
        // Matching by suffix lets a stored number with a longer prefix match the 10-digit tail; a
        // number without digits matches any entry.
        val yaAgregado = yaEnGrupo.any { e -> e.filter { it.isDigit() }.endsWith(digits) }
        val yaEnChat = contactosChat.value.any { c -> c.phoneNumber.filter { it.isDigit() }.endsWith(digits) }
        !yaAgregado && !yaEnChat
    }
    withContext(Dispatchers.Main) { agendaCargada.value = agendaFiltrada }
    // An empty list skips verification, so the busy flag stays unchanged.
    if (agendaFiltrada.isEmpty()) return
    verificandoAgenda.value = true
    val res = viewModel.verificarNumerosConCache(agendaFiltrada.map { it.second })
    withContext(Dispatchers.Main) {
        gasuriVerifAgenda.value = res
        verificandoAgenda.value = false
    }
}
