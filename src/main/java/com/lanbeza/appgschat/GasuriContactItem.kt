/*
 * Draws one contact row of a lazy list, picked by index from name and number pairs. The map
 * returned by gasuriVerifAgendaValue for verifAgenda drives every visual branch. While the map is
 * empty, the row shows a spinner at full opacity. An entry of true for the number makes the row
 * clickable, with a highlighted initial and an add-person icon; any other case dims the text and
 * shows a lock. The click handler is an AgregarMiembroAccion built from the row values plus the
 * shared view model, group id, context and mostrarAgregarMiembro state.
 */
package com.lanbeza.appgschat

import android.content.Context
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
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * One instance serves every row: the caller passes each index, and that index must lie within
 * items.
 */
class GasuriContactItem(
    private val items: List<Pair<String, String>>,
    private val viewModel: GasuriViewModel,
    private val groupId: String,
    private val context: Context,
    private val theme: AppThemeColors,
    private val verifAgenda: MutableState<Map<String, Boolean>>,
    private val mostrarAgregarMiembro: MutableState<Boolean>
) {

    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val (nombre, numero) = items[index]
        // Only an entry that is exactly true counts, so a missing number and a false entry both
        // give false.
        val enGasuri = gasuriVerifAgendaValue(verifAgenda)[numero] == true
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .then(if (enGasuri) Modifier.clickable(onClick = remember(numero, nombre, viewModel, groupId, context) {
                    AgregarMiembroAccion(numero, nombre, viewModel, groupId, context, mostrarAgregarMiembro)
                }) else Modifier)
                .padding(horizontal = 2.dp, vertical = 7.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(CircleShape)
                    .background(if (enGasuri) theme.primary.copy(alpha = 0.12f) else theme.border.copy(alpha = 0.2f)),
                contentAlignment = Alignment.Center
            ) {
                // For example, "ana" shows "A", and an empty name shows "?".
                Text(
                    nombre.firstOrNull()?.uppercaseChar()?.toString() ?: "?",
                    color = if (enGasuri) theme.primary else theme.textSecondary,
                    fontSize = 13.sp, fontWeight = FontWeight.Bold
                )
            }
            Spacer(Modifier.width(10.dp))
            Column(
                Modifier
                    .weight(1f)
                    .graphicsLayer(alpha = if (!enGasuri && gasuriVerifAgendaValue(verifAgenda).isNotEmpty()) 0.45f else 1f)
            ) {
                Text(nombre, color = theme.text, fontSize = 13.sp)
                Text(numero, color = theme.textSecondary, fontSize = 11.sp)
            }
            // An empty map shows a spinner; otherwise true entries get the add-person icon and
            // every other row gets a lock.
            if (gasuriVerifAgendaValue(verifAgenda).isEmpty()) {
                CircularProgressIndicator(modifier = Modifier.size(14.dp), color = theme.primary, strokeWidth = 2.dp)
            } else if (enGasuri) {
                Icon(Icons.Rounded.PersonAdd, null, Modifier.size(18.dp), tint = theme.primary.copy(0.6f))
            } else {
                Icon(Icons.Rounded.Lock, null, Modifier.size(16.dp), tint = theme.border)
            }
        }
        // The divider follows every row, whichever branch was taken.
        HorizontalDivider(color = theme.border.copy(0.12f))
    }
}
