package com.lanbeza.appgschat

/**
 * Same action as EstadoToggleLike, stored as a separate class.
 */
class EstadoToggleLikeAlt(
    private val viewModel: GasuriViewModel,
    private val estado: StateEntity,
) : () -> Unit {
    override fun invoke() {
        viewModel.toggleLikeEstado(estado.stateId)
    }
}
