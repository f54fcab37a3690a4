package com.lanbeza.appgschat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.runtime.Composer

class ChatItemContent(
    private val items: List<Any?>,
    private val theme: AppThemeColors,
    private val onChatSeleccionado: (String) -> Unit
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // Every element must be an ItemChatHub, or the cast throws ClassCastException.
        val item = items[index] as ItemChatHub
        ResultadoBusqueda(
            nombre = item.nombre,
            ultimoMensaje = item.ultimoMensaje,
            iniciales = item.nombre.take(1).uppercase(),
            theme = theme,
            trailingIcon = if (item.isIA) Icons.Rounded.AutoAwesome else null,
            onClick = { onChatSeleccionado(item.id) }
        )
    }
}
