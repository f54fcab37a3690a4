/*
 * Draws one row of the chat list. It casts the element at the given position to ItemChatHub and
 * builds or reuses two callbacks for it. The select callback reports the chat's id to
 * onChatSeleccionado. The menu callback passes the shared menu state and the chat to
 * abrirMenuChat. The chat, false and both callbacks then go to TarjetaChatPremium.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class ListaChatsHumanosChatItem(
    private val items: List<*>,
    private val onChatSeleccionado: (String) -> Unit,
    private val chatMenuSeleccionadoDelegate: MutableState<ItemChatHub?>,
) {
    @OptIn(androidx.compose.runtime.InternalComposeApi::class) @Composable operator fun invoke(scope: LazyItemScope, index: Int) { val composer = currentComposer; val changed = 0
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Dirty flags for the scope and index parameters
        var dirty = changed
        // changed is always 0 here, so both checks run; for example, an unchanged scope and a
        // changed index give dirty = 2 or 32 = 34.
        if (changed and 6 == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // With dirty = 34, dirty and 0x93 is 2, which is not 146, so the body runs; otherwise the
        // whole group is skipped.
        if (composer.shouldExecute(dirty and 0x93 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Throws if index is out of range or if the element is not an ItemChatHub.
            val chat = items[index] as ItemChatHub
            composer.startReplaceGroup(496614212)
            sourceInformation(composer, "C*108@5497L31,109@5564L31,106@5390L223:ChatsTab.kt#azzg7x")
            sourceInformationMarkerStart(composer, 1955685695, "CC(remember):ChatsTab.kt#9igjgp")
            val invalid = composer.changed(onChatSeleccionado) or composer.changed(chat)
            // Remembered slots are read by position, so this block must stay before the menu block
            // on every composition.
            var onClick = composer.rememberedValue()
            if (invalid || onClick === Composer.Empty) {
                onClick = ListaChatsHumanosChatSelectChat(onChatSeleccionado, chat)
                composer.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(composer)
            sourceInformationMarkerStart(composer, 1955687839, "CC(remember):ChatsTab.kt#9igjgp")
            val chatChanged = composer.changed(chat)
            var onMenu = composer.rememberedValue()
            // Rebuilt only when chat changes or when nothing has been stored yet.
            if (chatChanged || onMenu === Composer.Empty) {
                onMenu = ListaChatsHumanosChatMenu(chat, chatMenuSeleccionadoDelegate)
                composer.updateRememberedValue(onMenu)
            }
            sourceInformationMarkerEnd(composer)
            TarjetaChatPremium(chat, false, onClick as () -> Unit, onMenu as () -> Unit)
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
