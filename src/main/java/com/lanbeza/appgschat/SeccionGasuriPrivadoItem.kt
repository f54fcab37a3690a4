/*
 * Draws one chat card of a lazy list, chosen by index. A click passes that chat to
 * onChatSeleccionado, and the menu action writes it into the shared gasuriMenuSeleccionado state.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class SeccionGasuriPrivadoItem(
    private val items: List<ItemChatHub>,
    private val onChatSeleccionado: (ItemChatHub) -> Unit,
    private val gasuriMenuSeleccionado: MutableState<ItemChatHub?>
) {

    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {

        // The index must lie within items, or this throws.
        val item = items[index]

        val onClick = remember(onChatSeleccionado, item) { { onChatSeleccionado(item) } }
        val onMenu = remember(item) { { gasuriMenuSeleccionado.value = item } }

        TarjetaChatPremium(
            item,
            false,

            onClick,
            onMenu
        )
    }
}
