package com.lanbeza.appgschat

/**
 * Toggles the emoji reaction on this message for nombreContacto.
 */
class ReaccionToggler(
    private val viewModel: GasuriViewModel,
    private val message: ChatMessage,
    private val nombreContacto: String
) : (String) -> Unit {
    override fun invoke(emoji: String) {
        viewModel.toggleReaccion(message.messageId, nombreContacto, emoji)
    }
}
