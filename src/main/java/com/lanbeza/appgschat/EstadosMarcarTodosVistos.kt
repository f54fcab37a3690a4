/*
 * Opens the viewer on the list's first state, or null when empty, then marks each state seen.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

class EstadosMarcarTodosVistos(
    private val lista: List<StateEntity>,
    private val visorEstado: MutableState<StateEntity?>,
    private val viewModel: GasuriViewModel,
) : () -> Unit {
    override fun invoke() {
        visorEstado.value = lista.firstOrNull()
        lista.forEach { viewModel.marcarEstadoVisto(it.stateId) }
    }
}
