/*
 * Sends a two-part contact as a CONTACTO message, parts joined by '|'.
 */
package com.lanbeza.appgschat

fun enviarContactoCompartido(viewModel: GasuriViewModel, chatId: String, info: Pair<String, String>) {
    viewModel.enviarMensajeMedia(chatId, MensajeTipo.CONTACTO,
        "${info.first}|${info.second}")
}
