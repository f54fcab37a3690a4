package com.lanbeza.appgschat

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.provider.ContactsContract
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.PersonAdd
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.content.FileProvider
import coil.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

private const val MAX_PARTICIPANTES_LLAMADA = 7
private val REACCIONES = listOf("👍", "❤️", "😂", "😮", "😢", "🙏")

// Estado de la pantalla con nombre (los "setPantalla…" que usan sus clases auxiliares).
fun setPantallaImagenVisorIndex(estado: MutableState<Int?>, valor: Int?) { estado.value = valor }
fun setPantallaMensajeEnMenu(estado: MutableState<ChatMessage?>, valor: ChatMessage?) { estado.value = valor }
fun setPantallaShareIdViendoMapa(estado: MutableState<String?>, valor: String?) { estado.value = valor }
fun setPantallaExpiresAtViendoMapa(estado: MutableState<Long>, valor: Long) { estado.value = valor }
fun setPantallaEsYoElEmisorViendoMapa(estado: MutableState<Boolean>, valor: Boolean) { estado.value = valor }
fun dialogoReenviarGetSeleccionados(seleccionados: MutableState<Set<String>>): Set<String> = seleccionados.value
fun dialogoReenviarSetSeleccionados(seleccionados: MutableState<Set<String>>, valor: Set<String>) { seleccionados.value = valor }
fun gasuriVerifAgendaValue(gasuriVerifAgenda: MutableState<Map<String, Boolean>>): Map<String, Boolean> = gasuriVerifAgenda.value

/**
 * Conversación con un contacto (id = número), un grupo (GROUP_…) o una sesión de Gasuri (GASURI_…):
 * mensajes, envío de texto, voz y adjuntos, reacciones, respuestas, reenvío, ubicación y llamadas.
 */
@Composable
fun PantallaPrincipalGasuri(
    viewModel: GasuriViewModel,
    chatId: String,
    onVolver: () -> Unit,
    onAbrirPerfil: () -> Unit,
    onIniciarLlamada: (String, Boolean) -> Unit
) {
    val theme = getAppTheme()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val esGrupo = chatId.startsWith(GasuriViewModel.PREFIJO_GRUPO)
    val esGasuri = chatId.startsWith(GasuriViewModel.PREFIJO_GASURI)

    val contactosChat = viewModel.contactos.collectAsState()
    val grupos by viewModel.grupos.collectAsState()
    val sesiones by viewModel.gasuriSessions.collectAsState()
    val grupoMiembros = remember(chatId) { viewModel.miembrosDe(chatId) }.collectAsState(emptyList())
    val mensajesRam by remember(chatId) { viewModel.mensajesDe(chatId) }.collectAsState(emptyList())
    val mensajes = remember(mensajesRam) { mensajesRam.sortedWith(ChatMessageTimestampComparator()) }
    val liveLocations = viewModel.liveLocations.collectAsState()
    val activeShares by viewModel.activeShares.collectAsState()
    val escribiendo by viewModel.escribiendo.collectAsState()

    val contactoInfo = contactosChat.value.firstOrNull { viewModel.mismoNumeroTelefono(it.phoneNumber, chatId) }
    val grupo = grupos.firstOrNull { it.groupId == chatId }
    val titulo = grupo?.nombre ?: sesiones.firstOrNull { it.id == chatId }?.nombre ?: contactoInfo?.nombre ?: chatId
    val imagenesDeLaConversacion = remember(mensajes) {
        mensajes.filter { it.tipo == MensajeTipo.IMAGEN && !it.isDeletedForAll }.mapNotNull { it.mediaPath }
    }

    val imagenVisorIndex = remember { mutableStateOf<Int?>(null) }
    val mensajeEnMenu = remember { mutableStateOf<ChatMessage?>(null) }
    val shareIdViendoMapa = remember { mutableStateOf<String?>(null) }
    val expiresAtViendoMapa = remember { mutableStateOf(0L) }
    val esYoElEmisorViendoMapa = remember { mutableStateOf(false) }
    var texto by remember { mutableStateOf("") }
    var respondiendoA by remember { mutableStateOf<ChatMessage?>(null) }
    val typingStartSent = remember { mutableStateOf(false) }
    var mostrarAdjuntos by remember { mutableStateOf(false) }
    var mensajeAReenviar by remember { mutableStateOf<ChatMessage?>(null) }
    var mostrarInfoGrupo by remember { mutableStateOf(false) }
    val mostrarAgregarMiembro = remember { mutableStateOf(false) }
    var llamadaGrupalVideo by remember { mutableStateOf<Boolean?>(null) }

    DisposableEffect(chatId) {
        val observacion = viewModel.selectChat(chatId)
        onDispose { viewModel.deseleccionarChat(observacion) }
    }
    LaunchedEffect(Unit) { viewModel.uiEvents.collect(UploadErrorCollector(context)) }
    // Cada tecla reinicia la espera; 3 s sin escribir envían typing_stop.
    LaunchedEffect(texto) { if (typingStartSent.value) stopTypingAfterDelay(viewModel, chatId, typingStartSent) }
    val listState = rememberLazyListState()
    LaunchedEffect(mensajes.size) { if (mensajes.isNotEmpty()) listState.animateScrollToItem(mensajes.size - 1) }

    // ── Adjuntos ──
    val galeria = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch(Dispatchers.IO) { enviarImagenGaleria(context, uri, viewModel, chatId) }
    }
    val fotoTomada = remember { mutableStateOf<File?>(null) }
    val camara = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { ok ->
        val foto = fotoTomada.value
        if (ok && foto != null) viewModel.enviarMensajeMedia(chatId, MensajeTipo.IMAGEN, foto.absolutePath)
    }
    val tomarFoto = {
        val foto = File(File(context.cacheDir, "imagenes").apply { mkdirs() }, "foto_${System.currentTimeMillis()}.jpg")
        fotoTomada.value = foto
        camara.launch(FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", foto))
    }
    val permisoCamara = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok -> if (ok) tomarFoto() }
    val video = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch(Dispatchers.IO) {
            val archivo = copiarUriAInterno(context, uri, "videos", "mp4")
            if (archivo != null) viewModel.enviarMensajeMedia(chatId, MensajeTipo.VIDEO, archivo.absolutePath)
            else withContext(Dispatchers.Main) { mostrarErrorDocumento(context) }
        }
    }
    val documento = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch(Dispatchers.IO) { enviarDocumentoChat(context, uri, viewModel, chatId) }
    }
    val contacto = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { r ->
        r.data?.data?.let { uri -> scope.launch(Dispatchers.IO) { procesarContactoSeleccionado(context, uri, viewModel, chatId) } }
    }
    val enviarUbicacion = {
        val pos = ultimaUbicacion(context)
        if (pos == null) Toast.makeText(context, "Ubicación no disponible", Toast.LENGTH_SHORT).show()
        else viewModel.compartirUbicacion(null, ChatMessage(senderId = viewModel.miNumero, senderRole = SenderRole.USER,
            content = "${pos.latitude},${pos.longitude}", tipo = MensajeTipo.UBICACION), chatId)
    }
    val permisoUbicacion = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok -> if (ok) enviarUbicacion() }

    Column(Modifier.fillMaxSize().background(theme.background).imePadding()) {
        // ── Cabecera ──
        Row(Modifier.fillMaxWidth().background(theme.surface).statusBarsPadding().padding(4.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onVolver) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Volver", tint = theme.text) }
            Row(
                Modifier.weight(1f).clickable { if (esGrupo) mostrarInfoGrupo = true else if (!esGasuri) onAbrirPerfil() },
                verticalAlignment = Alignment.CenterVertically
            ) {
                val foto = grupo?.fotoPerfil ?: contactoInfo?.fotoPerfil
                Box(Modifier.size(40.dp).clip(CircleShape).background(theme.primary.copy(alpha = 0.15f)), contentAlignment = Alignment.Center) {
                    when {
                        foto != null -> AsyncImage(foto, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                        esGasuri -> Icon(Icons.Rounded.AutoAwesome, null, tint = theme.primary)
                        esGrupo -> Icon(Icons.Rounded.Groups, null, tint = theme.primary)
                        else -> Text(titulo.take(1).uppercase(), color = theme.primary, fontWeight = FontWeight.Bold)
                    }
                }
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(titulo, color = theme.text, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
                    val subtitulo = when {
                        chatId in escribiendo -> "escribiendo…"
                        esGrupo -> "${grupoMiembros.value.size} miembros"
                        esGasuri -> "Gasuri IA"
                        else -> null
                    }
                    if (subtitulo != null) Text(subtitulo, color = theme.textSecondary, fontSize = 12.sp)
                }
            }
            if (!esGasuri) {
                IconButton(onClick = { if (esGrupo) llamadaGrupalVideo = false else onIniciarLlamada(chatId, false) }) {
                    Icon(Icons.Rounded.Call, "Llamar", tint = theme.primary)
                }
                IconButton(onClick = { if (esGrupo) llamadaGrupalVideo = true else onIniciarLlamada(chatId, true) }) {
                    Icon(Icons.Rounded.Videocam, "Videollamada", tint = theme.primary)
                }
            }
        }

        // ── Mensajes ──
        val burbuja = ChatItemContent(
            mensajes, esGrupo, contactoInfo, theme, viewModel, imagenesDeLaConversacion, chatId,
            grupoMiembros, contactosChat, imagenVisorIndex, mensajeEnMenu, liveLocations, shareIdViendoMapa,
            expiresAtViendoMapa, esYoElEmisorViendoMapa
        )
        LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = listState) {
            items(mensajes.size, ChatItemKey({ it.messageId }, mensajes), ChatItemContentType(ChatItemNullContentType, mensajes)) { burbuja(this, it) }
        }

        // ── Ubicación en vivo propia activa en este chat ──
        val compartiendo = mensajes.filter { it.tipo == MensajeTipo.UBICACION_VIVO && it.senderRole == SenderRole.USER }
            .map { it.content.substringBefore('|') }.firstOrNull { it in activeShares }
        if (compartiendo != null) Button(
            onClick = { viewModel.detenerUbicacionEnVivo(compartiendo, chatId) },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 12.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE53935)),
            content = VisorUbicacionEnVivoComposables.stopShareLabel
        )

        // ── Respuesta en curso ──
        respondiendoA?.let { citado ->
            Row(
                Modifier.fillMaxWidth().padding(horizontal = 12.dp).clip(RoundedCornerShape(12.dp)).background(theme.primary).padding(start = 12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Respondiendo: ${citado.content}", color = Color.White, fontSize = 13.sp, maxLines = 1, modifier = Modifier.weight(1f))
                IconButton(onClick = { respondiendoA = null }, content = ComposableSingletonsChatBubbles.iconoCerrarRespuesta)
            }
        }

        if (mostrarAdjuntos) MenuAdjuntos(
            cerrarBandeja = { mostrarAdjuntos = false },
            theme = theme,
            onGaleria = { mostrarAdjuntos = false; galeria.launch("image/*") },
            onFoto = {
                mostrarAdjuntos = false
                if (context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) tomarFoto()
                else permisoCamara.launch(Manifest.permission.CAMERA)
            },
            onVideo = { mostrarAdjuntos = false; video.launch("video/*") },
            onDocumento = { mostrarAdjuntos = false; documento.launch("*/*") },
            onUbicacion = {
                mostrarAdjuntos = false
                if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) enviarUbicacion()
                else permisoUbicacion.launch(Manifest.permission.ACCESS_FINE_LOCATION)
            },
            onContacto = {
                mostrarAdjuntos = false
                contacto.launch(Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI))
            }
        )

        PremiumInputBar(
            texto = texto,
            onTextoCambiado = { nuevo ->
                texto = nuevo
                if (!esGasuri && nuevo.isNotEmpty() && !typingStartSent.value) {
                    viewModel.sendTypingStart(chatId)
                    typingStartSent.value = true
                }
            },
            alEnviar = {
                viewModel.enviarMensajeMedia(chatId, MensajeTipo.TEXTO, texto, replyTo = respondiendoA)
                texto = ""
                respondiendoA = null
                if (typingStartSent.value) {
                    viewModel.sendTypingStop(chatId)
                    typingStartSent.value = false
                }
            },
            abrirAdjuntos = { mostrarAdjuntos = !mostrarAdjuntos },
            activo = esGasuri,
            modoGasuri = esGasuri,
            theme = theme,
            onMensajeAudioListo = { ruta, duracionMs -> viewModel.enviarMensajeMedia(chatId, MensajeTipo.AUDIO, ruta, duracionMs) }
        )
    }

    // ── Visor de imágenes ──
    imagenVisorIndex.value?.takeIf { it in imagenesDeLaConversacion.indices }?.let { inicio ->
        Dialog(onDismissRequest = { setPantallaImagenVisorIndex(imagenVisorIndex, null) }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
            val pager = rememberPagerState(initialPage = inicio) { imagenesDeLaConversacion.size }
            Box(Modifier.fillMaxSize().background(Color.Black)) {
                HorizontalPager(pager, Modifier.fillMaxSize()) { i ->
                    AsyncImage(imagenesDeLaConversacion[i], null, Modifier.fillMaxSize(), contentScale = ContentScale.Fit)
                }
                IconButton(
                    onClick = { setPantallaImagenVisorIndex(imagenVisorIndex, null) },
                    modifier = Modifier.align(Alignment.TopEnd).padding(top = 40.dp, end = 12.dp),
                    content = ComposableSingletonsChatBubbles.iconoCerrarVisor
                )
            }
        }
    }

    // ── Menú del mensaje: reaccionar, responder, reenviar, eliminar para todos ──
    mensajeEnMenu.value?.let { msg ->
        val cerrar = { setPantallaMensajeEnMenu(mensajeEnMenu, null) }
        val reaccionar = ReaccionToggler(viewModel, msg, chatId)
        AlertDialog(
            onDismissRequest = cerrar,
            text = {
                Column {
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                        REACCIONES.forEach { emoji -> Text(emoji, fontSize = 26.sp, modifier = Modifier.clickable { reaccionar(emoji); cerrar() }) }
                    }
                    if (!msg.isDeletedForAll) {
                        TextButton(onClick = { respondiendoA = msg; cerrar() }) { Text("Responder") }
                        TextButton(onClick = { mensajeAReenviar = msg; cerrar() }) { Text("Reenviar") }
                        if (msg.senderRole == SenderRole.USER) TextButton(onClick = { viewModel.eliminarParaTodos(chatId, msg.messageId); cerrar() }) {
                            Text("Eliminar para todos", color = Color(0xFFE53935))
                        }
                    }
                }
            },
            confirmButton = {}
        )
    }

    mensajeAReenviar?.let { DialogoReenviar(it, viewModel, theme) { mensajeAReenviar = null } }

    // ── Ubicación en vivo en el mapa ──
    shareIdViendoMapa.value?.let { shareId ->
        val vivo = mensajes.firstOrNull { it.content.startsWith("$shareId|") }?.content
        val inicial = vivo?.substringAfterLast('|')?.split(',')
        VisorUbicacionEnVivo(
            shareId = shareId,
            // Detenerla adelanta la expiración en el mensaje, también con el visor abierto.
            expiresAt = vivo?.split('|')?.getOrNull(1)?.toLongOrNull() ?: expiresAtViendoMapa.value,
            livePosition = liveLocations.value[shareId]?.let { it.lat to it.lon }
                ?: inicial?.let { p -> p.getOrNull(0)?.toDoubleOrNull()?.let { lat -> p.getOrNull(1)?.toDoubleOrNull()?.let { lat to it } } },
            isOwn = esYoElEmisorViendoMapa.value,
            isSharing = shareId in activeShares,
            theme = theme,
            onDismiss = { setPantallaShareIdViendoMapa(shareIdViendoMapa, null) },
            onDetener = { viewModel.detenerUbicacionEnVivo(shareId, chatId) }
        )
    }

    if (mostrarInfoGrupo && grupo != null) DialogoInfoGrupo(grupo, grupoMiembros.value, viewModel, theme,
        onAgregarMiembro = { mostrarInfoGrupo = false; mostrarAgregarMiembro.value = true }) { mostrarInfoGrupo = false }
    if (mostrarAgregarMiembro.value) DialogoAgregarMiembro(viewModel, chatId, grupoMiembros, contactosChat, theme, mostrarAgregarMiembro)

    // ── Llamada de grupo: elegir participantes; la llamada empieza antes de ir a su pantalla ──
    llamadaGrupalVideo?.let { esVideo ->
        val seleccionadosLlamada = remember { mutableStateOf<Set<String>>(emptySet()) }
        val otros = grupoMiembros.value.filterNot { viewModel.mismoNumeroTelefono(it.memberId, viewModel.miNumero) }
        AlertDialog(
            onDismissRequest = { llamadaGrupalVideo = null },
            title = { Text(if (esVideo) "Videollamada grupal" else "Llamada grupal") },
            text = {
                LazyColumn(Modifier.heightIn(max = 360.dp)) {
                    val fila = GroupMemberItem(otros, MAX_PARTICIPANTES_LLAMADA, theme, seleccionadosLlamada)
                    items(otros.size) { fila(this, it) }
                }
            },
            confirmButton = {
                TextButton(enabled = seleccionadosLlamada.value.isNotEmpty(), onClick = {
                    viewModel.iniciarLlamadaGrupal(chatId, titulo, seleccionadosLlamada.value.toList(), esVideo)
                    llamadaGrupalVideo = null
                    onIniciarLlamada(chatId, esVideo)
                }) { Text("Llamar") }
            },
            dismissButton = { TextButton(onClick = { llamadaGrupalVideo = null }) { Text("Cancelar") } }
        )
    }
}

@SuppressLint("MissingPermission")
private fun ultimaUbicacion(context: Context): Location? {
    val lm = context.getSystemService(LocationManager::class.java) ?: return null
    return lm.getProviders(true).mapNotNull { lm.getLastKnownLocation(it) }.maxByOrNull { it.time }
}

/** Reenvía un mensaje a los chats marcados. */
@Composable
fun DialogoReenviar(mensaje: ChatMessage, viewModel: GasuriViewModel, theme: AppThemeColors, onCerrar: () -> Unit) {
    val seleccionados = remember { mutableStateOf<Set<String>>(emptySet()) }
    val humanos by viewModel.humanSessions.collectAsState()
    val grupos by viewModel.grupos.collectAsState()
    val sesiones by viewModel.gasuriSessions.collectAsState()
    val chats = humanos + grupos.map { ItemChatHub(it.groupId, it.nombre, it.ultimoMensaje, it.fotoPerfil) } + sesiones
    AlertDialog(
        onDismissRequest = onCerrar,
        title = { Text("Reenviar a") },
        text = {
            LazyColumn(Modifier.heightIn(max = 360.dp)) {
                val fila = DialogoReenviarItem(chats, seleccionados, theme)
                items(chats.size, DialogoReenviarItemKey({ it.id }, chats), DialogoReenviarItemContentType(DialogoReenviarNullContentType, chats)) { fila(this, it) }
            }
        },
        confirmButton = {
            TextButton(enabled = dialogoReenviarGetSeleccionados(seleccionados).isNotEmpty(), onClick = {
                viewModel.reenviarMensaje(mensaje, dialogoReenviarGetSeleccionados(seleccionados))
                onCerrar()
            }) { Text("Reenviar") }
        },
        dismissButton = { TextButton(onClick = onCerrar) { Text("Cancelar") } }
    )
}

/** Nombre, descripción y foto del grupo; sus miembros, con hacer administrador y eliminar. */
@Composable
fun DialogoInfoGrupo(
    grupo: GroupEntity, miembros: List<GroupMemberEntity>, viewModel: GasuriViewModel, theme: AppThemeColors,
    onAgregarMiembro: () -> Unit, onCerrar: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var nombre by remember { mutableStateOf(grupo.nombre) }
    var descripcion by remember { mutableStateOf(grupo.descripcion) }
    val fotoGrupoEditPath = remember { mutableStateOf<String?>(null) }
    val elegirFoto = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch(Dispatchers.IO) { editarFotoGrupo(context, uri, fotoGrupoEditPath) }
    }
    AlertDialog(
        onDismissRequest = onCerrar,
        text = {
            Column {
                Box(
                    Modifier.size(72.dp).clip(CircleShape).background(theme.primary.copy(alpha = 0.15f)).clickable { elegirFoto.launch("image/*") }
                        .align(Alignment.CenterHorizontally),
                    contentAlignment = Alignment.Center
                ) {
                    val foto = fotoGrupoEditPath.value ?: grupo.fotoPerfil
                    if (foto != null) AsyncImage(foto, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    else Icon(Icons.Rounded.Groups, null, tint = theme.primary)
                }
                OutlinedTextField(nombre, { nombre = it }, label = ComposableSingletonsGasuriChatUI.etiquetaNombreGrupo, singleLine = true)
                OutlinedTextField(descripcion, { descripcion = it }, label = ComposableSingletonsGasuriChatUI.etiquetaDescripcion)
                Text("${miembros.size} miembros", color = theme.textSecondary, fontSize = 12.sp, modifier = Modifier.padding(top = 8.dp))
                TextButton(onClick = onAgregarMiembro) {
                    Icon(Icons.Rounded.PersonAdd, null)
                    Text(" Agregar miembro")
                }
                LazyColumn(Modifier.heightIn(max = 240.dp)) {
                    items(miembros) { m ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Text(m.memberName + if (m.isAdmin) " (admin)" else "", color = theme.text, modifier = Modifier.weight(1f))
                            if (!viewModel.mismoNumeroTelefono(m.memberId, viewModel.miNumero)) {
                                if (!m.isAdmin) IconButton(onClick = PromoverAdminAccion(viewModel, grupo.groupId, m, context),
                                    content = ComposableSingletonsGasuriChatUI.iconoHacerAdmin)
                                IconButton(onClick = EliminarMiembroAccion(viewModel, grupo.groupId, m, context),
                                    content = ComposableSingletonsGasuriChatUI.iconoEliminarMiembro)
                            }
                        }
                    }
                }
            }
        },
        confirmButton = {
            Button(onClick = {
                viewModel.actualizarInfoGrupo(grupo.groupId, nombre, descripcion, fotoGrupoEditPath.value)
                onCerrar()
            }, enabled = nombre.isNotBlank(), content = ComposableSingletonsGasuriChatUI.textoBotonGuardar)
        },
        dismissButton = { TextButton(onClick = onCerrar) { Text("Cerrar") } }
    )
}

/** Agrega al grupo un contacto de la app, uno de la agenda que esté en Gasuri o un número escrito y verificado. */
@Composable
fun DialogoAgregarMiembro(
    viewModel: GasuriViewModel, groupId: String, grupoMiembros: State<List<GroupMemberEntity>>,
    contactosChat: State<List<ContactEntity>>, theme: AppThemeColors, mostrarAgregarMiembro: MutableState<Boolean>
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val agendaCargada = remember { mutableStateOf<List<Pair<String, String>>>(emptyList()) }
    val verificandoAgenda = remember { mutableStateOf(false) }
    val gasuriVerifAgenda = remember { mutableStateOf<Map<String, Boolean>>(emptyMap()) }
    val telefonoNuevoMiembro = remember { mutableStateOf("") }
    val verificandoNuevoMiembro = remember { mutableStateOf(false) }
    val resultadoNuevoMiembro = remember { mutableStateOf<VerificacionResult?>(null) }
    val yaEnGrupo = grupoMiembros.value.map { it.memberId }.toSet()
    LaunchedEffect(Unit) {
        withContext(Dispatchers.IO) {
            verificarContactosAgenda(context, viewModel, yaEnGrupo, contactosChat, agendaCargada, verificandoAgenda, gasuriVerifAgenda)
        }
    }
    val disponibles = contactosChat.value.filter { c -> yaEnGrupo.none { viewModel.mismoNumeroTelefono(it, c.phoneNumber) } }
    val agenda = agendaCargada.value.sortedWith(MemberSortComparator(gasuriVerifAgenda))
    val tel = telefonoNuevoMiembro.value
    AlertDialog(
        onDismissRequest = { mostrarAgregarMiembro.value = false },
        title = { Text("Agregar miembro") },
        text = {
            Column {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    OutlinedTextField(
                        tel, { telefonoNuevoMiembro.value = it; resultadoNuevoMiembro.value = null },
                        label = { Text("Número") }, singleLine = true, modifier = Modifier.weight(1f),
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone)
                    )
                    Spacer(Modifier.width(6.dp))
                    when {
                        verificandoNuevoMiembro.value -> CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
                        resultadoNuevoMiembro.value == VerificacionResult.REGISTRADO -> Button(
                            onClick = AddMiembroToGroup(viewModel, groupId,
                                ContactEntity(tel, contactosChat.value.firstOrNull { viewModel.mismoNumeroTelefono(it.phoneNumber, tel) }?.nombre ?: tel),
                                context, mostrarAgregarMiembro),
                            content = ComposableSingletonsGasuriChatUI.textoBotonAgregar
                        )
                        else -> TextButton(enabled = tel.isNotBlank(), onClick = {
                            scope.launch { verifyNuevoMiembro(viewModel, verificandoNuevoMiembro, telefonoNuevoMiembro, resultadoNuevoMiembro) }
                        }) { Text("Verificar") }
                    }
                }
                when (resultadoNuevoMiembro.value) {
                    VerificacionResult.NO_REGISTRADO -> Text("Ese número no está en Gasuri", color = theme.textSecondary, fontSize = 12.sp)
                    VerificacionResult.ERROR -> Text("No se pudo verificar", color = Color(0xFFE53935), fontSize = 12.sp)
                    else -> {}
                }
                LazyColumn(Modifier.heightIn(max = 320.dp)) {
                    items(disponibles) { c ->
                        Column(Modifier.fillMaxWidth().clickable(onClick = AddMiembroToGroup(viewModel, groupId, c, context, mostrarAgregarMiembro)).padding(vertical = 8.dp)) {
                            Text(c.nombre, color = theme.text, fontSize = 14.sp)
                            Text(c.phoneNumber, color = theme.textSecondary, fontSize = 11.sp)
                        }
                    }
                    val fila = GasuriContactItem(agenda, viewModel, groupId, context, theme, gasuriVerifAgenda, mostrarAgregarMiembro)
                    items(agenda.size) { fila(this, it) }
                }
            }
        },
        confirmButton = { TextButton(onClick = { mostrarAgregarMiembro.value = false }) { Text("Cerrar") } }
    )
}
