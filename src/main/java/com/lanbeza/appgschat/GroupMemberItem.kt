/*
 * Draws one row of a call participant picker inside a lazy list, for the member at the given
 * index. Which members are picked lives in the shared seleccionadosLlamada set of member IDs, and
 * the row reads it on each composition, so a change to the set recomposes the rows. Once the set
 * reaches maxParticipantes, unselected rows can no longer be toggled. Toggles go through
 * ToggleMemberSelection for the row click and ToggleMemberSelectionOnChange for the checkbox.
 * Callers invoke an instance with the LazyItemScope and index, for example from an items(count)
 * block.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * items is indexed directly by the lazy list index, so the item count the list uses must not
 * exceed items.size.
 */
class GroupMemberItem(
    private val items: List<GroupMemberEntity>,
    private val maxParticipantes: Int,
    private val theme: AppThemeColors,
    private val seleccionadosLlamada: MutableState<Set<String>>
) {

    // One selectable member row of the call participant picker
    private val content: @Composable LazyItemScope.(Int) -> Unit = { index ->
        val entity = items[index]
        val seleccionado = seleccionadosLlamada.value.contains(entity.memberId)
        // Unselected members cannot be picked once the participant limit is reached
        val bloqueado = !seleccionado && seleccionadosLlamada.value.size >= maxParticipantes

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(8.dp))
                .background(
                    if (seleccionado) theme.primary.copy(alpha = 0.09f)
                    else Color.Transparent
                )
                .then(
                    if (!bloqueado) {
                        // Selected rows stay clickable even at the limit so they can be
                        // deselected. With maxParticipantes 3 and three members picked, a picked
                        // row has bloqueado false while every other row has bloqueado true.
                        Modifier.clickable(onClick = ToggleMemberSelection(seleccionado, entity, seleccionadosLlamada))
                    } else {
                        // then() with the bare Modifier leaves the chain unchanged, so a blocked
                        // row has no click handler.
                        Modifier
                    }
                )
                .padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The avatar circle's background switches to the dimmed border tint when the row is
            // blocked.
            Box(
                modifier = Modifier
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(
                        if (bloqueado) theme.border.copy(alpha = 0.2f)
                        else theme.primary.copy(alpha = 0.14f)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Shows the uppercased first character of the name, or "?" when the name is empty.
                Text(
                    text = entity.memberName.firstOrNull()?.let { Character.toUpperCase(it).toString() } ?: "?",
                    color = if (bloqueado) theme.textSecondary else theme.primary,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the name column the remaining width, which pushes the checkbox to
            // the row's end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = entity.memberName,
                    color = if (bloqueado) theme.textSecondary else theme.text,
                    fontSize = 14.sp
                )
                Text(
                    text = entity.memberId,
                    color = theme.textSecondary,
                    fontSize = 11.sp
                )
            }
            // A null callback leaves the Checkbox non-interactive, which matches the row losing
            // its click handler.
            val onCheckedChange: ((Boolean) -> Unit)? = if (!bloqueado) {
                ToggleMemberSelectionOnChange(seleccionado, entity, seleccionadosLlamada)
            } else {
                null
            }
            Checkbox(
                checked = seleccionado,
                onCheckedChange = onCheckedChange,
                colors = CheckboxDefaults.colors(
                    checkedColor = theme.primary,
                    uncheckedColor = if (bloqueado) theme.border.copy(alpha = 0.4f) else theme.border
                )
            )
        }
        HorizontalDivider(color = theme.border.copy(alpha = 0.15f))
    }

    /**
     * Forwards the scope as the lambda's receiver, so the instance can be called like the lambda
     * itself.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) = content(scope, index)
}
