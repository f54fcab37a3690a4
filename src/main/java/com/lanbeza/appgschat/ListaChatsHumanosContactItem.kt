/*
 * Draws one row of the contact list. It casts the element at the given position to ContactEntity
 * and searches the chats read through chatsDelegate for one whose id equals the contact's phone
 * number. A matching chat is drawn with TarjetaChatPremium, using remembered callbacks that report
 * its id to onChatSeleccionado and pass the shared menu state to abrirMenuChat. A contact without
 * a matching chat yields an empty group and draws nothing.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

class ListaChatsHumanosContactItem(
    private val items: List<*>,
    private val onChatSeleccionado: (String) -> Unit,
    private val chatsDelegate: State<List<ItemChatHub>>,
    private val chatMenuSeleccionadoDelegate: MutableState<ItemChatHub?>,
) {
    @OptIn(androidx.compose.runtime.InternalComposeApi::class) @Composable operator fun invoke(scope: LazyItemScope, index: Int) { val composer = currentComposer; val changed = 0
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Dirty flags for the scope and index parameters
        var dirty = changed
        // Uses the same flag scheme as the chat row: 2 or 4 for scope, and 16 or 32 for index.
        if (changed and 6 == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or changed
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        if (composer.shouldExecute(dirty and 0x93 != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(802480018, dirty, -1, "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)")
            }
            // Throws if index is out of range or if the element is not a ContactEntity.
            val entity = items[index] as ContactEntity
            composer.startReplaceGroup(-533106909)
            sourceInformation(composer, "C:ChatsTab.kt#azzg7x")
            val chats = leerChats(chatsDelegate)
            // Looks for an existing chat whose id is the contact's phone number
            val iterator = chats.iterator()
            var found: ItemChatHub? = null
            // The scan stops at the first match, so with duplicate ids the earliest wins; with
            // three chats where the second matches, the loop runs twice.
            while (iterator.hasNext()) {
                val element = iterator.next()
                if (element.id == entity.phoneNumber) {
                    found = element
                    break
                }
            }
            val chatExistente = found
            // Each branch opens one group with its own key, so the composer can tell a drawn card
            // from an empty row when a match appears or disappears.
            if (chatExistente != null) {
                composer.startReplaceGroup(1229731782)
                sourceInformation(composer, "86@4277L31,87@4344L31,84@4170L223")
                sourceInformationMarkerStart(composer, 1229735014, "CC(remember):ChatsTab.kt#9igjgp")
                val invalid = composer.changed(onChatSeleccionado) or composer.changed(chatExistente)
                var onClick = composer.rememberedValue()
                // Rebuilt when the callback or the matched chat changes, or on first composition.
                if (invalid || onClick === Composer.Empty) {
                    onClick = ListaChatsHumanosContactSelectChat(onChatSeleccionado, chatExistente)
                    composer.updateRememberedValue(onClick)
                }
                sourceInformationMarkerEnd(composer)
                sourceInformationMarkerStart(composer, 1229737158, "CC(remember):ChatsTab.kt#9igjgp")
                val chatChanged = composer.changed(chatExistente)
                var onMenu = composer.rememberedValue()
                // Read after the click slot, so the two remembered blocks must keep this order.
                if (chatChanged || onMenu === Composer.Empty) {
                    onMenu = ListaChatsHumanosContactMenu(chatExistente, chatMenuSeleccionadoDelegate)
                    composer.updateRememberedValue(onMenu)
                }
                sourceInformationMarkerEnd(composer)
                TarjetaChatPremium(chatExistente, false, onClick as () -> Unit, onMenu as () -> Unit)
            } else {
                composer.startReplaceGroup(-537164965)
            }
            // Closes the branch group first, then the row group opened with -533106909.
            composer.endReplaceGroup()
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
