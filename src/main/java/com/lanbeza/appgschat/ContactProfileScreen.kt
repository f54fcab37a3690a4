package com.lanbeza.appgschat

import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.Chat
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.Cake
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.Flag
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

// Perfil de un contacto: sus datos, chat, llamadas, menú del chat y bloquear / reportar
@Composable
fun PantallaPerfilContacto(
    viewModel: GasuriViewModel,
    usernameHeader: String,
    telefonoHeader: String,
    onVolver: () -> Unit,
    onAbrirChat: () -> Unit,
    onLlamarAudio: () -> Unit,
    onLlamarVideo: () -> Unit
) {
    val theme = getAppTheme()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val contactos by viewModel.contactos.collectAsState()
    val contacto = contactos.firstOrNull { viewModel.mismoNumeroTelefono(it.phoneNumber, telefonoHeader) }
    val numero = contacto?.phoneNumber ?: telefonoHeader
    val nombre = contacto?.nombre ?: usernameHeader
    var menu by remember { mutableStateOf(false) }
    // "bloquear", "reportar" o "reportado"
    var dialogo by remember { mutableStateOf<String?>(null) }

    MarcoPantalla("", onVolver, acciones = {
        Box {
            IconButton(onClick = { menu = true }) { Icon(Icons.Rounded.MoreVert, "Más opciones", tint = theme.text) }
            MenuOpcionesChat(
                expanded = menu,
                onDismiss = { menu = false },
                theme = theme,
                onFavorito = { viewModel.alternarFavorito(numero, !(contacto?.esFavorito ?: false)) },
                onSilenciar = {
                    viewModel.silenciarChat(numero, -1)
                    Toast.makeText(context, context.getString(R.string.notif_silenciadas_ok), Toast.LENGTH_SHORT).show()
                },
                onExportar = {
                    scope.launch {
                        val formato = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
                        val texto = viewModel.messagesDao.getMessagesForChat(numero).first().joinToString("\n") {
                            val quien = if (it.senderRole == SenderRole.USER.name) "Yo" else nombre
                            "${formato.format(Date(it.timestamp))} - $quien: ${it.content}"
                        }
                        val envio = Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_SUBJECT, "Chat con $nombre").putExtra(Intent.EXTRA_TEXT, texto)
                        context.startActivity(Intent.createChooser(envio, null).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                    }
                },
                onEliminarChat = { viewModel.borrarConversacionLocal(numero) }
            )
        }
    }) { modifier ->
        Column(
            modifier.verticalScroll(rememberScrollState()).padding(horizontal = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(24.dp))
            Box(
                Modifier.size(110.dp).clip(CircleShape).background(theme.primary),
                contentAlignment = Alignment.Center
            ) {
                val foto = contacto?.fotoPerfil
                if (!foto.isNullOrBlank()) {
                    coil.compose.AsyncImage(model = foto, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                } else {
                    Text(nombre.take(1).uppercase(), color = Color.White, fontSize = 40.sp, fontWeight = FontWeight.Bold)
                }
            }
            Spacer(Modifier.height(12.dp))
            Text(nombre, color = theme.text, fontSize = 22.sp, fontWeight = FontWeight.Bold)
            Text(numero, color = theme.textSecondary, fontSize = 14.sp)
            Spacer(Modifier.height(20.dp))
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                AccionPerfil(Icons.AutoMirrored.Rounded.Chat, "Mensaje", theme, onAbrirChat)
                AccionPerfil(Icons.Rounded.Call, "Llamar", theme, onLlamarAudio)
                AccionPerfil(Icons.Rounded.Videocam, "Videollamada", theme, onLlamarVideo)
            }
            Spacer(Modifier.height(24.dp))
            Column(Modifier.fillMaxWidth()) {
                TextoSeccion(stringResource(R.string.informacion), theme)
                TarjetaAjuste(Icons.Rounded.Info, stringResource(R.string.estado_perfil), contacto?.estadoPerfil ?: "", theme) {}
                val cumple = contacto?.fechaNacimiento
                if (contacto?.mostrarCumple == true && !cumple.isNullOrBlank()) {
                    TarjetaAjuste(Icons.Rounded.Cake, stringResource(R.string.fecha_nacimiento), cumple, theme) {}
                }
                Spacer(Modifier.height(24.dp))
                OpcionMenuChat(Icons.Rounded.Block, stringResource(R.string.bloquear) + " a $nombre", Color(0xFFE53935), theme) { dialogo = "bloquear" }
                OpcionMenuChat(Icons.Rounded.Flag, "Reportar a $nombre", Color(0xFFE53935), theme) { dialogo = "reportar" }
            }
        }
    }

    when (dialogo) {
        "bloquear" -> AlertDialog(
            onDismissRequest = { dialogo = null },
            icon = ComposableSingletonsContactProfileScreen.iconoBloquear,
            title = { Text("¿Bloquear a $nombre?") },
            text = { Text("No recibirás sus mensajes y su chat dejará de aparecer.") },
            confirmButton = {
                Button(
                    onClick = { viewModel.bloquearContacto(numero); dialogo = null },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE53935)),
                    content = ComposableSingletonsContactProfileScreen.textoBotonBloquear
                )
            },
            dismissButton = { TextButton(onClick = { dialogo = null }) { Text(stringResource(R.string.cancelar)) } },
            containerColor = theme.surface
        )
        "reportar" -> AlertDialog(
            onDismissRequest = { dialogo = null },
            icon = ComposableSingletonsContactProfileScreen.iconoReportar,
            title = { Text("¿Reportar a $nombre?") },
            text = { Text("Cuéntanos si este contacto envía spam o mensajes abusivos.") },
            confirmButton = {
                Button(
                    onClick = { dialogo = "reportado" },
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE53935)),
                    content = ComposableSingletonsContactProfileScreen.textoBotonEnviarReporte
                )
            },
            dismissButton = { TextButton(onClick = { dialogo = null }) { Text(stringResource(R.string.cancelar)) } },
            containerColor = theme.surface
        )
        "reportado" -> AlertDialog(
            onDismissRequest = { dialogo = null },
            title = { Text("Gracias por avisarnos") },
            confirmButton = {
                Button(
                    onClick = { dialogo = null },
                    colors = ButtonDefaults.buttonColors(containerColor = theme.primary),
                    content = ComposableSingletonsContactProfileScreen.textoBotonEntendido
                )
            },
            dismissButton = ComposableSingletonsContactProfileScreen.botonVacio,
            containerColor = theme.surface
        )
    }
}

/** Botón redondo con su texto debajo (mensaje, llamar, videollamada). */
@Composable
fun AccionPerfil(icono: ImageVector, texto: String, theme: AppThemeColors, onClick: () -> Unit) {
    Column(
        Modifier.clip(RoundedCornerShape(12.dp)).clickable(onClick = onClick).padding(8.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(Modifier.size(52.dp).clip(CircleShape).background(theme.primary.copy(alpha = 0.12f)), contentAlignment = Alignment.Center) {
            Icon(icono, null, Modifier.size(26.dp), tint = theme.primary)
        }
        Spacer(Modifier.height(6.dp))
        Text(texto, color = theme.text, fontSize = 12.sp)
    }
}

/** Opción del menú del chat con el color del tema. */
@Composable
fun OpcionMenuChat(icono: ImageVector, texto: String, theme: AppThemeColors, onClick: () -> Unit) =
    OpcionMenuChat(icono, texto, theme.text, theme, onClick)

/** Opción del menú del chat con su propio color (p. ej. rojo para borrar). */
@Composable
fun OpcionMenuChat(icono: ImageVector, texto: String, color: Color, theme: AppThemeColors, onClick: () -> Unit) {
    DropdownMenuItem(
        text = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Icon(icono, null, Modifier.size(20.dp), tint = if (color == theme.text) theme.primary else color)
                Spacer(Modifier.width(12.dp))
                Text(texto, color = color, fontSize = 15.sp)
            }
        },
        onClick = onClick
    )
}
