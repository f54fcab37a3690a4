/*
 * Callback that stores the captured state into the shared viewer holder when invoked.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

class EstadoAbrirVisor(
    private val estado: StateEntity,
    private val visor: MutableState<StateEntity?>,
) : () -> Unit {
    override fun invoke() {
        visor.value = estado
    }
}
