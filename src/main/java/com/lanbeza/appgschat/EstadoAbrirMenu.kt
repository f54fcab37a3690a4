/*
 * Callback that stores the captured state into the shared menu holder when invoked.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

class EstadoAbrirMenu(
    private val estado: StateEntity,
    private val menu: MutableState<StateEntity?>,
) : () -> Unit {
    override fun invoke() {
        menu.value = estado
    }
}
