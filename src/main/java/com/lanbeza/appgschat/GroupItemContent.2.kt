package com.lanbeza.appgschat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Group
import androidx.compose.runtime.Composer

class GroupItemContent(
    private val items: List<Any?>,
    private val theme: AppThemeColors,
    private val onChatSeleccionado: (String) -> Unit,
    private val strGrupos: String
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int
    ) {
        // Every element must be a GroupEntity, or the cast throws ClassCastException.
        val item = items[index] as GroupEntity
        ResultadoBusqueda(
            nombre = item.nombre,
            ultimoMensaje = item.ultimoMensaje.ifEmpty { strGrupos },
            iniciales = "G",
            theme = theme,
            trailingIcon = Icons.Rounded.Group,
            onClick = { onChatSeleccionado(item.groupId) }
        )
    }
}
