/*
 * Callback that opens the viewer on the captured state, then asks the view model to mark it seen.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

class EstadoAbrirVisorMarcar(
    private val estado: StateEntity,
    private val viewModel: GasuriViewModel,
    private val visor: MutableState<StateEntity?>,
) : () -> Unit {
    override fun invoke() {
        visor.value = estado
        viewModel.marcarEstadoVisto(estado.stateId)
    }
}
