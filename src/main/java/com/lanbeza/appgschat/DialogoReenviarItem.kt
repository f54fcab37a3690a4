/*
 * Draws one tappable chat row and adds or removes that chat's id in a shared selection set. The
 * lazy list passes an index, which picks the chat from items. Selection is read and written
 * through the dialogoReenviar helpers on the shared MutableState, so every row built with the same
 * state works on the same set. The avatar's colour and icon show whether the chat is in the set.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Each call to invoke draws one row. Because rows are looked up by position, items must cover
 * every index the list asks for.
 */
class DialogoReenviarItem(
    private val items: List<ItemChatHub>,
    private val seleccionados: MutableState<Set<String>>,
    private val theme: AppThemeColors
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws IndexOutOfBoundsException.
        val chat = items[index]
        // Membership is checked by chat.id alone, so two chats sharing an id would show and toggle
        // together.
        val seleccionado = dialogoReenviarGetSeleccionados(seleccionados).contains(chat.id)

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = remember(seleccionado, chat) {
                        {
                            // Example: with the set {"a"} and chat "b" unselected, a tap yields
                            // {"a","b"} and the next tap yields {"a"} again. Set plus and minus
                            // return a new set rather than changing the old one, and adding an id
                            // already present changes nothing.
                            val siguiente = if (seleccionado) {
                                dialogoReenviarGetSeleccionados(seleccionados) - chat.id
                            } else {
                                dialogoReenviarGetSeleccionados(seleccionados) + chat.id
                            }
                            dialogoReenviarSetSeleccionados(seleccionados, siguiente)
                        }
                    }
                )
                .padding(horizontal = 4.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A filled primary-colour circle marks a selected chat; the border colour marks an
            // unselected one.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(if (seleccionado) theme.primary else theme.border),
                contentAlignment = Alignment.Center
            ) {
                if (seleccionado) {
                    Icon(
                        imageVector = Icons.Rounded.Check,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Color.White
                    )
                } else {
                    Icon(
                        imageVector = Icons.Rounded.Person,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = theme.textSecondary
                    )
                }
            }

            Spacer(modifier = Modifier.width(12.dp))

            Text(
                text = chat.nombre,
                color = theme.text,
                fontSize = 15.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
}
