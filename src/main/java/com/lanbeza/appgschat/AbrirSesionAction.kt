/*
 * Zero-argument callback that passes the captured session's id to onAbrirSesion.
 */
package com.lanbeza.appgschat

internal class AbrirSesionAction(
    private val onAbrirSesion: (String) -> Unit,
    private val sesion: ItemChatHub
) : Function0<Unit> {
    override fun invoke() {
        onAbrirSesion(sesion.id)
    }
}
