package com.lanbeza.appgschat

/**
 * Sends the contact as a CONTACTO message whose payload is "first|second".
 */
fun enviarContactoCompartido(viewModel: GasuriViewModel, nombreContacto: String, info: Pair<String, String>) {
    viewModel.enviarMensajeMedia(nombreContacto, MensajeTipo.CONTACTO,
        "${info.first}|${info.second}")
}
