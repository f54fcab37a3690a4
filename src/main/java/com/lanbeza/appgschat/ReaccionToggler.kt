package com.lanbeza.appgschat

/**
 * Toggles the emoji reaction on this message for chatId.
 */
class ReaccionToggler(
    private val viewModel: GasuriViewModel,
    private val message: ChatMessage,
    private val chatId: String
) : (String) -> Unit {
    override fun invoke(emoji: String) {
        viewModel.toggleReaccion(message.messageId, chatId, emoji)
    }
}
