/*
 * Draws one chat row in the search results. It casts the item at index to ItemChatHub and shows it
 * through ResultadoBusqueda, with an AutoAwesome icon only when isIA is set. A tap passes the
 * chat's id to onChatSeleccionado.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.runtime.Composable

class ChatSearchItemContent(
    private val items: List<Any?>,
    private val theme: AppThemeColors,
    private val onChatSeleccionado: (String) -> Unit
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Any other item type at this index throws ClassCastException.
        val item = items[index] as ItemChatHub
        ResultadoBusqueda(
            titulo = item.nombre,
            subtitulo = item.ultimoMensaje,
            inicial = item.nombre.take(1).uppercase(),
            theme = theme,
            vector = if (item.isIA) Icons.Rounded.AutoAwesome else null,
            onClick = { onChatSeleccionado(item.id) }
        )
    }
}
