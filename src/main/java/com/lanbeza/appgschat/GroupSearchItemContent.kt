/*
 * Draws one group row in the search results from the GroupEntity at index. It shows a Group icon
 * and the fixed initial "G", and a tap passes groupId to onChatSeleccionado.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Group
import androidx.compose.runtime.Composable

class GroupSearchItemContent(
    private val items: List<Any?>,
    private val theme: AppThemeColors,
    private val onChatSeleccionado: (String) -> Unit,
    private val strGrupos: String
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        val item = items[index] as GroupEntity
        ResultadoBusqueda(
            titulo = item.nombre,
            subtitulo = item.ultimoMensaje.ifEmpty { strGrupos },
            inicial = "G",
            theme = theme,
            vector = Icons.Rounded.Group,
            onClick = { onChatSeleccionado(item.groupId) }
        )
    }
}
