/*
 * Callback that, when invoked, passes the menu state captured at construction and the stored chat
 * to abrirMenuSesionGasuri.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

internal class SeccionGasuriMenu(
    private val chat: ItemChatHub,
    gasuriMenuSeleccionado: MutableState<ItemChatHub?>,
) : () -> Unit {
    private val gasuriMenuSeleccionadoDelegate: MutableState<ItemChatHub?> = gasuriMenuSeleccionado

    override fun invoke() {
        abrirMenuSesionGasuri(this.gasuriMenuSeleccionadoDelegate, this.chat)
    }
}
