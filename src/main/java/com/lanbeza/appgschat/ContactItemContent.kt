/*
 * Draws one contact row in the search results from the ContactEntity at index. A tap sends the
 * phone number, not a separate id, to onChatSeleccionado.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

class ContactItemContent(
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
        val item = items[index] as ContactEntity
        ResultadoBusqueda(
            titulo = item.nombre,
            subtitulo = item.phoneNumber,
            inicial = item.nombre.take(1).uppercase(),
            theme = theme,
            onClick = { onChatSeleccionado(item.phoneNumber) }
        )
    }
}
