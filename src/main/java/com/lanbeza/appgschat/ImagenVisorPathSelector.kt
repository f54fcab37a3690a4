/*
 * Stores the position of a given image path within imagenesDeLaConversacion in the viewer index
 * state.
 */
package com.lanbeza.appgschat

import androidx.compose.runtime.MutableState

class ImagenVisorPathSelector(
    private val imagenesDeLaConversacion: List<String>,
    private val imagenVisorIndex: MutableState<Int?>
) : (String) -> Unit {
    override fun invoke(path: String) {
        // indexOf returns the first match, or -1 when the path is absent; -1 is then stored as 0.
        val index = imagenesDeLaConversacion.indexOf(path)
        setPantallaImagenVisorIndex(imagenVisorIndex, if (index >= 0) index else 0)
    }
}
