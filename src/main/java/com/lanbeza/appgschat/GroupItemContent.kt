package com.lanbeza.appgschat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Renders one group card of the lazy list; tapping it selects that group's chat.
class GroupItemContent(
    private val items: List<GroupEntity>,
    private val theme: AppThemeColors,
    private val onChatSeleccionado: (GroupEntity) -> Unit
) {
    /**
     * Composable invoke takes the LazyItemScope receiver as its first parameter; scope goes unused
     * here.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Capturing the group here means the click handler reports this exact item, even if items
        // changes before the tap.
        val grupo = items[index]
        TarjetaGrupo(grupo = grupo, theme = theme, onClick = { onChatSeleccionado(grupo) })
    }
}
