/*
 * Invoked once per lazy-list index, it looks up that ItemChatHub and lays out an icon, the name
 * and the last message, then a divider. Both click handlers are action objects remembered per
 * session, so recompositions with equal inputs reuse them. Colors come from the given
 * AppThemeColors except the fixed icon tint.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// One row of the Gasuri session history: opens the session on click, deletes it via the trailing button.
class HistorialItemContent(
    private val items: List<ItemChatHub>,
    private val onAbrirSesion: (String) -> Unit,
    private val theme: AppThemeColors,
    private val viewModel: GasuriViewModel
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // Index must be within items; an out-of-range index throws IndexOutOfBoundsException.
        val sesion = items[index]
        // Keyed on the callback and the session, so a new handler is made only when either
        // changes; equality of sesion decides this.
        val abrir = remember(onAbrirSesion, sesion) { AbrirSesionAction(onAbrirSesion, sesion) }
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = abrir)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                Icons.Rounded.AutoAwesome,
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = Color(0xFF00E5FF)
            )
            Spacer(Modifier.width(14.dp))
            // Weight gives the text column the leftover width, keeping the delete button at the
            // row's end.
            Column(Modifier.weight(1f)) {
                Text(
                    sesion.nombre,
                    color = theme.text,
                    fontWeight = FontWeight.SemiBold
                )
                // Limited to one line; longer text is cut off.
                Text(
                    sesion.ultimoMensaje,
                    color = theme.textSecondary,
                    fontSize = 13.sp,
                    maxLines = 1
                )
            }
            // Remembered the same way as abrir, keyed on the view model and session.
            val eliminar = remember(viewModel, sesion) { EliminarSesionAction(viewModel, sesion) }
            IconButton(onClick = eliminar) {
                Icon(Icons.Rounded.Delete, contentDescription = null)
            }
        }
        // Outside the Row, so it is not part of the clickable area.
        HorizontalDivider(color = theme.border)
    }
}
