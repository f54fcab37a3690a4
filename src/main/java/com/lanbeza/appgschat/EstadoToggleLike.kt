/*
 * Callback that toggles the like on the captured state through the view model.
 */
package com.lanbeza.appgschat

class EstadoToggleLike(
    private val viewModel: GasuriViewModel,
    private val estado: StateEntity
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleLikeEstado(estado.stateId)
    }
}
