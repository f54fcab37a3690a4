/*
 * File-private callback that stores the captured state into the shared menu holder when invoked.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

private class EstadoAbrirMenuAlt(
    private val estado: StateEntity,
    private val menu: MutableState<StateEntity?>,
) : () -> Unit {
    override fun invoke() {
        menu.value = estado
    }
}
