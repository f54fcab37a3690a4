/*
 * Shows two chat lists built from view-model StateFlows: human chats, with pinned favourites above
 * them, and private AI sessions. Each also has a long-press bottom-sheet menu. Every list renders
 * its rows with ItemChatHubFila. A long press stores the chosen item in remembered local state,
 * and a non-null value composes the matching menu. The menu's onDismiss sets that state back to
 * null, which removes the menu and discards its own remembered state. The menus resolve their
 * strings first, then call view-model actions (mute, block, delete, rename, remove) and close
 * themselves. The file-wide opt-in covers the experimental Material 3 APIs used here, such as
 * ModalBottomSheet.
 */
@file:OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)

package com.lanbeza.appgschat

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.VolumeOff
import androidx.compose.material.icons.rounded.Add
import androidx.compose.material.icons.rounded.Archive
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.ChatBubbleOutline
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.DeleteSweep
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ─── 💬 LISTA CHATS HUMANOS ─────────────────────────────────────────────────
@Composable
fun ListaChatsHumanos(
    viewModel: GasuriViewModel,
    onChatSeleccionado: (String) -> Unit
) {
    // collectAsState recomposes this list whenever humanSessions emits a new value, so rows always
    // reflect the latest value from the view model.
    val sesiones by viewModel.humanSessions.collectAsState()
    // Favourites come from a separate flow and are drawn in their own section above the regular
    // sessions.
    val favoritos by viewModel.favoritos.collectAsState()
    val theme = getAppTheme()
    // A null value means no menu is open. Any non-null value opens MenuChatItemPressLargo for that
    // chat after the list.
    var chatEnPressLargo by remember { mutableStateOf<ItemChatHub?>(null) }

    // The 80 dp bottom content padding adds scrollable space after the last row, so it can scroll
    // past the bottom edge of the list.
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(bottom = 80.dp)
    ) {
        // The pinned header, the pinned rows and the closing divider are only emitted when there
        // is at least one favourite. With none, the list starts straight with the regular sessions
        // or the empty state.
        if (favoritos.isNotEmpty()) {
            item {
                Text(
                    text = stringResource(R.string.fijados),
                    modifier = Modifier.padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 4.dp),
                    color = theme.textSecondary,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 1.sp
                )
            }
            // Pinned rows use the same click and long-press handlers as regular rows, so the same
            // menu opens from either section.
            items(favoritos) { chat ->
                ItemChatHubFila(
                    chat = chat,
                    onClick = { onChatSeleccionado(chat.id) },
                    onLongPress = { chatEnPressLargo = chat }
                )
            }
            item {
                HorizontalDivider(
                    modifier = Modifier.padding(vertical = 4.dp),
                    color = theme.border
                )
            }
        }

        // The empty state is a single lazy item. fillParentMaxSize makes it as tall as the list
        // viewport, so it is centred when nothing is above it. With favourites present, it is
        // pushed down and can be scrolled to.
        if (sesiones.isEmpty()) {
            item {
                Box(modifier = Modifier.fillParentMaxSize(), contentAlignment = Alignment.Center) {
                    Column(
                        modifier = Modifier.padding(24.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The icon is decorative, so its contentDescription is null and
                        // accessibility services skip it; the two texts carry the message.
                        Icon(Icons.Rounded.ChatBubbleOutline, contentDescription = null, modifier = Modifier.size(64.dp), tint = theme.primary.copy(alpha = 0.4f))
                        Spacer(Modifier.size(16.dp))
                        Text(text = stringResource(R.string.sin_chats), color = theme.text, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Text(text = stringResource(R.string.sin_chats_desc), color = theme.textSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
                    }
                }
            }
        } else {
            items(sesiones) { chat ->
                ItemChatHubFila(
                    chat = chat,
                    onClick = { onChatSeleccionado(chat.id) },
                    onLongPress = { chatEnPressLargo = chat }
                )
            }
        }
    }

    // Menú de thread al hacer press largo
    chatEnPressLargo?.let { tarjeta ->
        MenuChatItemPressLargo(
            chat = tarjeta,
            onDismiss = { chatEnPressLargo = null },
            viewModel = viewModel,
            theme = theme
        )
    }
}

// ─── 🤖 SECCIÓN GASURI PRIVADO ───────────────────────────────────────────────
@Composable
fun SeccionGasuriPrivado(
    viewModel: GasuriViewModel,
    onChatSeleccionado: (String) -> Unit
) {
    // Same pattern as the human list, but reading gasuriSessions.
    val sesiones by viewModel.gasuriSessions.collectAsState()
    val theme = getAppTheme()
    // Holds the session whose long-press menu is open; null keeps MenuGasuriSesionPressLargo out
    // of composition.
    var sesionEnPressLargo by remember { mutableStateOf<ItemChatHub?>(null) }

    // With no sessions, the whole tab is replaced by an invitation screen, and no LazyColumn is
    // composed.
    if (sesiones.isEmpty()) {
        // Estado vacío — invitación a nueva sesión
        Column(
            modifier = Modifier.fillMaxSize().padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(Icons.Rounded.AutoAwesome, contentDescription = null, modifier = Modifier.size(64.dp), tint = theme.primary)
            Spacer(Modifier.size(20.dp))
            Text(text = stringResource(R.string.gasuri_personal), color = theme.text, fontSize = 22.sp, fontWeight = FontWeight.Black)
            Spacer(Modifier.size(10.dp))
            Text(text = stringResource(R.string.gasuri_desc), color = theme.textSecondary, fontSize = 14.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.size(28.dp))
            // requestNewGasuriSession returns a nullable id. Navigation only happens when an id
            // comes back, so a null result leaves the user on this screen with no feedback.
            Button(
                onClick = { viewModel.requestNewGasuriSession()?.let { onChatSeleccionado(it) } },
                shape = RoundedCornerShape(28.dp),
                colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
            ) {
                Icon(Icons.Rounded.Add, contentDescription = null, modifier = Modifier.size(18.dp))
                Spacer(Modifier.width(8.dp))
                Text(text = stringResource(R.string.nueva_sesion), fontWeight = FontWeight.Bold)
            }
        }
    } else {
        // The list takes the remaining height through weight, so the create button stays pinned
        // below it rather than scrolling away.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) is only valid inside the Column scope, and it lets the list shrink to
            // make room for the button.
            LazyColumn(
                modifier = Modifier.weight(1f),
                contentPadding = PaddingValues(top = 8.dp)
            ) {
                items(sesiones) { chat ->
                    ItemChatHubFila(
                        chat = chat,
                        onClick = { onChatSeleccionado(chat.id) },
                        onLongPress = { sesionEnPressLargo = chat }
                    )
                }
            }

            // Botón nueva sesión con contador, mientras haya menos de 5 sesiones
            if (sesiones.size < GasuriViewModel.MAX_SESIONES_GASURI) {
                // Once sesiones.size reaches GasuriViewModel.MAX_SESIONES_GASURI, the button is
                // not composed at all. Deleting a session from the long-press menu brings it back.
                Box(modifier = Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                    // Uses the same nullable-id flow as the empty-state button: it only navigates
                    // when a session id is returned.
                    Button(
                        onClick = { viewModel.requestNewGasuriSession()?.let { onChatSeleccionado(it) } },
                        shape = RoundedCornerShape(28.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = theme.primary)
                    ) {
                        Icon(Icons.Rounded.Add, contentDescription = null, tint = Color.White, modifier = Modifier.size(18.dp))
                        Spacer(Modifier.width(8.dp))
                        // The label is formatted with the current count. For example, with three
                        // sessions, sesion_ia_count receives 3.
                        Text(text = stringResource(R.string.sesion_ia_count, sesiones.size), color = Color.White, fontWeight = FontWeight.Bold)
                    }
                }
            }
        }
    }

    // Menú de thread al hacer press largo
    sesionEnPressLargo?.let { sesion ->
        MenuGasuriSesionPressLargo(
            chat = sesion,
            onDismiss = { sesionEnPressLargo = null },
            viewModel = viewModel,
            theme = theme
        )
    }
}

// ─── 📋 MENÚ PRESS LARGO — CHATS HUMANOS ────────────────────────────────────
@Composable
fun MenuChatItemPressLargo(
    chat: ItemChatHub,
    onDismiss: () -> Unit,
    viewModel: GasuriViewModel,
    theme: AppThemeColors
) {
    // The context is captured during composition because the Toast calls run inside click lambdas,
    // where LocalContext cannot be read.
    val context = LocalContext.current
    // Switches the same sheet between the main action list and the mute-duration picker without
    // closing it.
    var mostrarSubMenu by remember { mutableStateOf(false) }
    // When true, a confirmation dialog is drawn over the sheet; the sheet stays composed
    // underneath.
    var confirmarBorrado by remember { mutableStateOf(false) }
    
    // Strings resueltos aquí para usarlos dentro de lambdas no composables
    val silenciar = stringResource(R.string.silenciar)
    val archivar = stringResource(R.string.archivar)
    val borrarConversacion = stringResource(R.string.borrar_conversacion)
    val bloquear = stringResource(R.string.bloquear)
    val silenciarTitulo = stringResource(R.string.silenciar_titulo)
    val silenciar8h = stringResource(R.string.silenciar_8h)
    val silenciar1sem = stringResource(R.string.silenciar_1sem)
    val silenciarSiempre = stringResource(R.string.silenciar_siempre)
    val notifSilenciadasOk = stringResource(R.string.notif_silenciadas_ok)
    val archivarPronto = stringResource(R.string.archivar_pronto)
    val cancelar = stringResource(R.string.cancelar)
    val eliminar = stringResource(R.string.eliminar)
    val confirmarBorrarConvDesc = stringResource(R.string.confirmar_borrar_conv_desc)

    // Swiping the sheet away or tapping outside calls onDismiss. The parent then clears its
    // selection and removes this whole composable.
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = theme.surface) {
        Column(modifier = Modifier.fillMaxWidth().padding(bottom = 32.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            if (!mostrarSubMenu) {
                Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), contentAlignment = Alignment.TopStart) {
                    // The chat name is shown as the sheet title so the user can see which
                    // conversation the actions apply to.
                    Text(text = chat.nombre, color = theme.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
                HorizontalDivider(color = theme.border)
                ListItem(
                    headlineContent = { Text(text = silenciar, color = theme.text) },
                    leadingContent = { Icon(Icons.AutoMirrored.Rounded.VolumeOff, contentDescription = null, tint = theme.primary) },
                    modifier = Modifier.clickable { mostrarSubMenu = true }
                )
                // Archive makes no view-model call: it shows the archivarPronto toast and closes
                // the sheet.
                ListItem(
                    headlineContent = { Text(text = archivar, color = theme.text) },
                    leadingContent = { Icon(Icons.Rounded.Archive, contentDescription = null, tint = theme.primary) },
                    modifier = Modifier.clickable { Toast.makeText(context, archivarPronto, Toast.LENGTH_SHORT).show(); onDismiss() }
                )
                HorizontalDivider(color = theme.border)
                // Deleting only raises the confirmation flag; the conversation is removed from the
                // dialog's confirm button.
                ListItem(
                    headlineContent = { Text(text = borrarConversacion, color = Color(0xFFE53935)) },
                    leadingContent = { Icon(Icons.Rounded.DeleteSweep, contentDescription = null, tint = Color(0xFFE53935)) },
                    modifier = Modifier.clickable { confirmarBorrado = true }
                )
                // The block option is left out whenever chat.isIA() returns true.
                if (!chat.isIA()) {
                    ListItem(
                        headlineContent = { Text(text = bloquear, color = Color(0xFFE53935)) },
                        leadingContent = { Icon(Icons.Rounded.Block, contentDescription = null, tint = Color(0xFFE53935)) },
                        modifier = Modifier.clickable { viewModel.bloquearContacto(chat.id); onDismiss() }
                    )
                }
            } else {
                Row(modifier = Modifier.fillMaxWidth().padding(start = 4.dp, top = 4.dp, end = 16.dp, bottom = 4.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    // Back returns to the main actions and leaves the sheet open.
                    TextButton(onClick = { mostrarSubMenu = false }) { Text(text = "← $cancelar", color = theme.primary, fontSize = 13.sp) }
                    // The two weighted spacers share the leftover width equally, which centres the
                    // title between the back button and the row's end padding.
                    Spacer(Modifier.weight(1f)); Text(text = silenciarTitulo, color = theme.text, fontSize = 15.sp, fontWeight = FontWeight.Bold); Spacer(Modifier.weight(1f))
                }
                HorizontalDivider(color = theme.border)
                // Each option pairs a label with the value passed to silenciarChat: 8 for eight
                // hours, 168 (7 × 24) for one week, and -1 instead of a duration for the always
                // option. Choosing any of them mutes the chat, shows a toast and closes the sheet.
                listOf(silenciar8h to 8, silenciar1sem to 168, silenciarSiempre to -1).forEach { (label, hours) ->
                    ListItem(headlineContent = { Text(text = label, color = theme.text) }, modifier = Modifier.clickable { viewModel.silenciarChat(chat.id, hours); Toast.makeText(context, notifSilenciadasOk, Toast.LENGTH_SHORT).show(); onDismiss() })
                }
            }
        }
    }

    // Confirming calls borrarConversacionLocal, hides the dialog and calls onDismiss so the sheet
    // closes as well. Cancelling or dismissing only hides the dialog and leaves the sheet open.
    if (confirmarBorrado) {
        AlertDialog(onDismissRequest = { confirmarBorrado = false }, icon = { Icon(Icons.Rounded.DeleteSweep, contentDescription = null, tint = Color(0xFFE53935)) }, title = { Text(text = borrarConversacion, color = theme.text, fontWeight = FontWeight.Bold) }, text = { Text(text = confirmarBorrarConvDesc, color = theme.textSecondary) }, confirmButton = { Button(onClick = { viewModel.borrarConversacionLocal(chat.id); confirmarBorrado = false; onDismiss() }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE53935))) { Text(text = eliminar, color = Color.White, fontWeight = FontWeight.Bold) } }, dismissButton = { TextButton(onClick = { confirmarBorrado = false }) { Text(text = cancelar, color = theme.primary) } }, containerColor = theme.surface)
    }
}

// ─── 📋 MENÚ PRESS LARGO — SESIÓN GASURI IA ─────────────────────────────────
@Composable
fun MenuGasuriSesionPressLargo(
    chat: ItemChatHub,
    onDismiss: () -> Unit,
    viewModel: GasuriViewModel,
    theme: AppThemeColors
) {
    // Controls the rename dialog, which is drawn on top of the sheet.
    var mostrarRenombrado by remember { mutableStateOf(false) }
    var confirmarBorrado by remember { mutableStateOf(false) }
    // The text is seeded from chat.nombre the first time this menu is composed. Because dismissal
    // removes the composable, each new opening starts from the session's current name.
    var textoRenombrado by remember { mutableStateOf(chat.nombre) }
    
    // Strings resueltos aquí para usarlos dentro de lambdas no composables
    val renombrarSesion = stringResource(R.string.renombrar_sesion)
    val renombrarSesionHint = stringResource(R.string.renombrar_sesion_hint)
    val borrarSesionIa = stringResource(R.string.borrar_sesion_ia)
    val confirmarBorrarSesionDesc = stringResource(R.string.confirmar_borrar_sesion_desc)
    val guardar = stringResource(R.string.guardar)
    val cancelar = stringResource(R.string.cancelar)
    val eliminar = stringResource(R.string.eliminar)

    // This sheet has a fixed action list with no sub-menu, unlike the human-chat menu.
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = theme.surface) {
        Column(modifier = Modifier.fillMaxWidth().padding(bottom = 32.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Box(modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), contentAlignment = Alignment.TopStart) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // This menu always uses a fixed cyan accent for the icon, whatever the theme's
                    // primary colour.
                    Icon(Icons.Rounded.AutoAwesome, contentDescription = null, modifier = Modifier.size(20.dp), tint = Color(0xFF00BCD4))
                    Spacer(Modifier.width(8.dp)); Text(text = chat.nombre, color = theme.text, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                }
            }
            HorizontalDivider(color = theme.border)
            // Tapping rename raises the dialog flag; the sheet stays open behind it.
            ListItem(headlineContent = { Text(text = renombrarSesion, color = theme.text) }, leadingContent = { Icon(Icons.Rounded.Edit, contentDescription = null, tint = theme.primary) }, modifier = Modifier.clickable { mostrarRenombrado = true })
            HorizontalDivider(color = theme.border)
            // Deleting is also guarded by a confirmation dialog and is not run directly from the
            // sheet.
            ListItem(headlineContent = { Text(text = borrarSesionIa, color = Color(0xFFE53935)) }, leadingContent = { Icon(Icons.Rounded.Delete, contentDescription = null, tint = Color(0xFFE53935)) }, modifier = Modifier.clickable { confirmarBorrado = true })
        }
    }

    if (mostrarRenombrado) {
        // Save is disabled while the text is blank, so whitespace-only input cannot be submitted.
        // The value is trimmed before it is passed, so "  Work " is saved as "Work". Saving closes
        // both the dialog and the sheet, while cancel only closes the dialog.
        AlertDialog(onDismissRequest = { mostrarRenombrado = false }, title = { Text(text = renombrarSesion, color = theme.text, fontWeight = FontWeight.Bold) }, text = { OutlinedTextField(value = textoRenombrado, onValueChange = { textoRenombrado = it }, modifier = Modifier.fillMaxWidth(), placeholder = { Text(text = renombrarSesionHint, color = theme.textSecondary) }, singleLine = true, colors = OutlinedTextFieldDefaults.colors(focusedTextColor = theme.text, unfocusedTextColor = theme.text, focusedBorderColor = theme.primary, unfocusedBorderColor = theme.border)) }, confirmButton = { Button(onClick = { viewModel.renombrarGasuriSession(chat.id, textoRenombrado.trim()); mostrarRenombrado = false; onDismiss() }, enabled = textoRenombrado.isNotBlank(), colors = ButtonDefaults.buttonColors(containerColor = theme.primary)) { Text(text = guardar, color = Color.White, fontWeight = FontWeight.Bold) } }, dismissButton = { TextButton(onClick = { mostrarRenombrado = false }) { Text(text = cancelar, color = theme.primary) } }, containerColor = theme.surface)
    }

    if (confirmarBorrado) {
        // Confirming calls eliminarGasuriSession, clears the flag and closes the sheet. If this
        // brings the count below the limit, the create button reappears in SeccionGasuriPrivado.
        AlertDialog(onDismissRequest = { confirmarBorrado = false }, icon = { Icon(Icons.Rounded.Delete, contentDescription = null, tint = Color(0xFFE53935)) }, title = { Text(text = borrarSesionIa, color = theme.text, fontWeight = FontWeight.Bold) }, text = { Text(text = confirmarBorrarSesionDesc, color = theme.textSecondary) }, confirmButton = { Button(onClick = { viewModel.eliminarGasuriSession(chat.id); confirmarBorrado = false; onDismiss() }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE53935))) { Text(text = eliminar, color = Color.White, fontWeight = FontWeight.Bold) } }, dismissButton = { TextButton(onClick = { confirmarBorrado = false }) { Text(text = cancelar, color = theme.primary) } }, containerColor = theme.surface)
    }
}
