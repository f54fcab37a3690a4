package com.lanbeza.appgschat

/**
 * Una fila de las listas del hub: chat con un contacto (id = su número), grupo (id = GROUP_...) o
 * sesión de Gasuri (id = GASURI_..., isIA = true). peerId es el id al que se navega.
 */
data class ItemChatHub(
    val id: String,
    val nombre: String,
    val ultimoMensaje: String = "",
    val fotoPerfil: String? = null,
    val isIA: Boolean = false,
    val peerId: String = id
)

/**
 * Returns the isIA property, for callers that use call syntax.
 */
fun ItemChatHub.isIA(): Boolean = isIA
