/*
 * Zero-argument callback passing the captured session's id to the view model's
 * eliminarGasuriSession.
 */
package com.lanbeza.appgschat

internal class EliminarSesionAction(
    private val viewModel: GasuriViewModel,
    private val sesion: ItemChatHub
) : Function0<Unit> {
    override fun invoke() {
        viewModel.eliminarGasuriSession(sesion.id)
    }
}
