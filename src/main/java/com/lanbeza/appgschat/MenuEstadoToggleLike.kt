package com.lanbeza.appgschat

/**
 * Toggles the like on this state from the state's menu; the viewer uses EstadoToggleLike.
 */
class MenuEstadoToggleLike(
    private val viewModel: GasuriViewModel,
    private val estado: StateEntity,
) : () -> Unit {
    /**
     * Passes the stateId fixed at construction to toggleLikeEstado on every call.
     */
    override fun invoke() {
        viewModel.toggleLikeEstado(estado.stateId)
    }
}
