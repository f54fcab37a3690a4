/*
 * Draws the status tab, its viewer and menu dialogs, and the sheet that composes a new status.
 * PestanaEstados orders the view model's statuses with EstadoTimestampDescending, splits the
 * user's own from everyone else's, groups the others by author for a row of bubbles and lists both
 * groups below it. Two MutableState holders, the status in the viewer and the status whose menu is
 * open, are shared by the item builders, VisorEstado and MenuEstado, which open or close each
 * other by setting or clearing them. ComposerEstadoSheet collects text, a gallery pick or a timed
 * recording plus privacy settings and passes them to the view model's upload calls.
 */
package com.lanbeza.appgschat

import android.media.MediaPlayer
import android.widget.VideoView
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material.icons.rounded.FavoriteBorder
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material.icons.rounded.Mic
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import coil.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// ─── 📸 PESTAÑA ESTADOS ──────────────────────────────────────────────────────
@Composable
fun PestanaEstados(viewModel: GasuriViewModel) {
    val theme = getAppTheme()
    // estados is unwrapped so the tab recomposes when it changes; contactos and miPerfil stay
    // State objects because the item builders take the State itself.
    val estados by viewModel.estados.collectAsState()
    val contactos = viewModel.contactos.collectAsState()
    val miPerfil = viewModel.miPerfil.collectAsState()
    // A non-null value means the full-screen viewer is open on that status and null closes it; it
    // is passed to the item builders, the viewer and the menu.
    val visorEstado = remember { mutableStateOf<StateEntity?>(null) }
    // Likewise for the options menu: non-null shows MenuEstado for that status, and both dialogs
    // can be up at the same time.
    val estadoMenuOpciones = remember { mutableStateOf<StateEntity?>(null) }
    val ordenados = estados.sortedWith(EstadoTimestampDescending())
    val mios = ordenados.filter { it.isMyStatus }
    val ajenos = ordenados.filterNot { it.isMyStatus }
    // groupBy keeps the order in which each author first appears, so sorted [x by A, y by B, z by
    // A] gives porAutor {A: [x, z], B: [y]} and autores [A, B].
    val porAutor = ajenos.groupBy { it.authorId }
    val autores = porAutor.keys.toList()
    // Each builder is called as builder(scope, index) from the lazy lists below, the index
    // pointing into the list it was given: autores, mios or ajenos.
    val burbuja = EstadosItemContent(autores, porAutor, theme, viewModel, contactos, visorEstado)
    val miEstado = MiPerfilItemContent(mios, theme, viewModel, miPerfil, visorEstado, estadoMenuOpciones)
    val estadoAjeno = ContactoEstadoItemContent(ajenos, theme, viewModel, contactos, visorEstado, estadoMenuOpciones)

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 80.dp)) {
        item { LazyRow(contentPadding = PaddingValues(8.dp)) { items(autores.size) { burbuja(this, it) } } }
        // Keys are stateIds so items keep their identity when the lists reorder; both lists share
        // this column, and lazy lists reject duplicate keys, so a stateId must not repeat across
        // mios and ajenos.
        items(mios.size, EstadosMiosKeyFn({ (it as StateEntity).stateId }, mios), EstadosMiosContentTypeFn(EstadosMiosNullContentType, mios)) { miEstado(this, it) }
        items(ajenos.size, EstadosAjenosKeyFn({ (it as StateEntity).stateId }, ajenos), EstadosAjenosContentTypeFn(EstadosAjenosNullContentType, ajenos)) { estadoAjeno(this, it) }
    }
    // The viewer and the menu show the stored state as it is now (likes change while they are open).
    visorEstado.value?.let { v -> VisorEstado(estados.firstOrNull { it.stateId == v.stateId } ?: v, viewModel, visorEstado, estadoMenuOpciones) }
    estadoMenuOpciones.value?.let { MenuEstado(it, viewModel, visorEstado, estadoMenuOpciones) }
}

/** Estado en la lista: foto del autor (revela quién es), nombre y texto (abre el visor), menú. */
@Composable
fun TarjetaEstado(estado: StateEntity, fotoPerfil: String?, colores: AppThemeColors, esMio: Boolean, onClickVer: () -> Unit, onClickMenu: () -> Unit, onClickPerfil: () -> Unit) {
    // The whole row opens the viewer; the avatar box has its own clickable, which takes taps on
    // the photo so they open the profile instead.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClickVer).padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.clickable(onClick = onClickPerfil)) { AvatarContacto(estado.authorName, fotoPerfil) }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(if (esMio) "Mi estado" else estado.authorName, color = colores.text, fontWeight = if (esMio || !estado.isSeen) FontWeight.Bold else FontWeight.Normal)
            // A status with a blank caption shows its type string instead, such as IMAGE for a
            // photo without text.
            Text(estado.content.ifBlank { estado.type }, color = colores.textSecondary, fontSize = 13.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
        if (estado.likes > 0) Text("♥ ${estado.likes}", color = colores.textSecondary, fontSize = 12.sp)
        IconButton(onClick = onClickMenu) { Icon(Icons.Rounded.MoreVert, "Opciones", tint = colores.textSecondary) }
    }
}

/** Autor con estados en la fila superior; el anillo se resalta si tiene estados sin ver. */
@Composable
fun BurbujaAutor(nombre: String, photoUrl: String?, tieneNoVistos: Boolean, cantidad: Int, theme: AppThemeColors, onClick: () -> Unit) {
    Column(Modifier.width(76.dp).clickable(onClick = onClick).padding(4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The ring uses the primary color while the author has unseen statuses and the plain
        // border color otherwise.
        Box(Modifier.border(2.dp, if (tieneNoVistos) theme.primary else theme.border, CircleShape).padding(3.dp)) { AvatarContacto(nombre, photoUrl, 56.dp) }
        Text(if (cantidad > 1) "$nombre ($cantidad)" else nombre, color = theme.text, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/** Visor a pantalla completa: texto, imagen, video o audio del estado, con "me gusta" y menú. */
@Composable
fun VisorEstado(estado: StateEntity, viewModel: GasuriViewModel, visorEstado: MutableState<StateEntity?>, estadoMenuOpciones: MutableState<StateEntity?>) {
    // usePlatformDefaultWidth = false lets the dialog fill the screen; dismissing it clears
    // visorEstado, which removes the viewer from PestanaEstados.
    Dialog(onDismissRequest = { visorEstado.value = null }, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        Column(Modifier.fillMaxSize().background(Color.Black).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(estado.authorName, color = Color.White, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                IconButton(onClick = EstadoAbrirMenu(estado, estadoMenuOpciones)) { Icon(Icons.Rounded.MoreVert, "Opciones", tint = Color.White) }
                IconButton(onClick = { visorEstado.value = null }, content = StatesScreenComposables.closeIcon)
            }
            Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
                // type is a string matched against the enum names; text statuses and any other
                // value leave this box empty and show only the caption below.
                when (estado.type) {
                    EstadoType.IMAGE.name -> AsyncImage(model = estado.mediaPath, contentDescription = null, modifier = Modifier.fillMaxSize())
                    // The factory runs only when the view is first created and no update block is
                    // given, so the path set then is the one that plays, starting at once.
                    EstadoType.VIDEO.name -> AndroidView({ VideoView(it).apply { setVideoPath(estado.mediaPath); start() } }, Modifier.fillMaxSize())
                    EstadoType.AUDIO.name -> {
                        // Keyed on stateId, so a new player is built only when a different status
                        // is shown.
                        DisposableEffect(estado.stateId) {
                            // If setDataSource or prepareAsync throws, runCatching yields null and
                            // the mic icon still shows with no sound; otherwise playback starts
                            // from the prepared listener once asynchronous preparation ends.
                            AudioEstadoPlayerDisposable(runCatching { MediaPlayer().apply { setDataSource(estado.mediaPath); setOnPreparedListener { it.start() }; prepareAsync() } }.getOrNull())
                        }
                        Icon(Icons.Rounded.Mic, null, tint = Color.White)
                    }
                }
            }
            Text(estado.content, color = Color.White, fontSize = 20.sp, textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The heart and the count come from the status passed in, which PestanaEstados
                // looks up again in estados, so a new like shows while the viewer is open.
                IconButton(onClick = EstadoToggleLike(viewModel, estado)) { Icon(if (estado.isLikedByMe) Icons.Rounded.Favorite else Icons.Rounded.FavoriteBorder, "Me gusta", tint = Color(0xFFE53935)) }
                Text("${estado.likes}", color = Color.White)
            }
        }
    }
}

/** Menú de un estado: verlo, "me gusta" (de otros) y eliminarlo (los míos). */
@Composable
fun MenuEstado(estado: StateEntity, viewModel: GasuriViewModel, visorEstado: MutableState<StateEntity?>, estadoMenuOpciones: MutableState<StateEntity?>) {
    // cerrar clears only the menu; an open viewer stays.
    val cerrar = { estadoMenuOpciones.value = null }
    AlertDialog(
        onDismissRequest = cerrar,
        icon = if (estado.isMyStatus) StatesScreenComposables.deleteIcon else null,
        title = { Text(estado.content.ifBlank { estado.authorName }, maxLines = 2, overflow = TextOverflow.Ellipsis) },
        text = {
            Column {
                // The opener is chosen per status and invoked at once: EstadoAbrirVisor for own
                // statuses, EstadoAbrirVisorMarcar, which also gets the view model, for others.
                // The menu then closes.
                TextButton(onClick = { (if (estado.isMyStatus) EstadoAbrirVisor(estado, visorEstado) else EstadoAbrirVisorMarcar(estado, viewModel, visorEstado))(); cerrar() }) { Text("Ver") }
                if (!estado.isMyStatus) TextButton(onClick = { MenuEstadoToggleLike(viewModel, estado)(); cerrar() }) { Text("Me gusta") }
            }
        },
        confirmButton = {
            if (estado.isMyStatus) Button(onClick = { viewModel.eliminarEstado(estado.stateId); visorEstado.value = null; cerrar() }, colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFE53935)), content = StatesScreenComposables.deleteLabel)
        },
        dismissButton = { TextButton(onClick = cerrar) { Text(stringResource(R.string.cancelar)) } }
    )
}

/** Redacta un estado: texto, foto o video de la galería (con descripción) o audio de hasta 120 s, con su privacidad. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ComposerEstadoSheet(viewModel: GasuriViewModel, onDismiss: () -> Unit) {
    val theme = getAppTheme()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val contactos by viewModel.contactos.collectAsState()
    // Read once through value rather than collected, so the profile as it stands on first
    // composition seeds the privacy defaults, which remember then keeps.
    val perfil = viewModel.miPerfil.value
    var texto by remember { mutableStateOf("") }
    val privacidadPublicacion = remember { mutableStateOf(perfil?.privacidadEstado ?: "TODOS") }
    // Exclusions are stored as a comma-separated string and blanks are dropped, so "a,,b" gives
    // {a, b} and an empty string splits to [""] and ends as an empty set.
    val contactosExcluidos = remember { mutableStateOf(perfil?.contactosExcluidosEstado.orEmpty().split(",").filter { it.isNotBlank() }.toSet()) }
    val mediaPathPend = remember { mutableStateOf("") }
    val tipoEstadoPublicando = remember { mutableStateOf(EstadoType.TEXT) }
    val descripcionMediaPend = remember { mutableStateOf("") }
    val mostrarDialogDescMedia = remember { mutableStateOf(false) }
    val grabandoAudio = remember { mutableStateOf(false) }
    val segundosGrabacion = remember { mutableStateOf(0) }
    val grabadora = remember { GasuriAudioGrabadora(context) }
    val publicar = ComposableSingletonsGasuriHomeUI.textoBotonPublicar
    // The picker returns null when the user backs out and then nothing happens; a picked item goes
    // to procesarEstadoGaleria on the IO dispatcher with the pending-media states.
    val galeria = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) scope.launch(Dispatchers.IO) { procesarEstadoGaleria(context, uri, mediaPathPend, tipoEstadoPublicando, descripcionMediaPend, mostrarDialogDescMedia) }
    }
    // Clears the recording flag before stopping the recorder; a null result uploads nothing and
    // leaves the sheet open. The State holders themselves are passed, not their values.
    val detenerYSubir = {
        grabandoAudio.value = false
        grabadora.detenerGrabacion()?.let { viewModel.subirEstadoAudio(it, segundosGrabacion, privacidadPublicacion, contactosExcluidos); onDismiss() }
    }
    // The count stops at 120 s; a recording still running then is published.
    LaunchedEffect(grabandoAudio.value) {
        // The effect restarts whenever the flag flips, so turning it off cancels a running count.
        // If the count returns with the flag still on, the limit was hit and the clip is
        // published; detenerYSubir then flips the flag, relaunching this effect with nothing to
        // do.
        if (grabandoAudio.value) { contarSegundosGrabacion(grabandoAudio, segundosGrabacion); if (grabandoAudio.value) detenerYSubir() }
    }

    // Dismissing the sheet cancels any recording in progress, so nothing is uploaded.
    ModalBottomSheet(onDismissRequest = { grabadora.cancelarGrabacion(); onDismiss() }, containerColor = theme.surface) {
        Column(Modifier.fillMaxWidth().padding(16.dp)) {
            OutlinedTextField(texto, { texto = it }, Modifier.fillMaxWidth(), placeholder = { Text("Escribe un estado…") })
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { galeria.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageAndVideo)) }) { Icon(Icons.Rounded.Image, "Galería", tint = theme.primary) }
                // The counter is reset and the flag raised only when iniciarGrabacion returns
                // non-null; on null the button keeps its mic icon.
                IconButton(onClick = { if (grabandoAudio.value) detenerYSubir() else if (grabadora.iniciarGrabacion() != null) { segundosGrabacion.value = 0; grabandoAudio.value = true } }) {
                    Icon(if (grabandoAudio.value) Icons.Rounded.Stop else Icons.Rounded.Mic, "Audio", tint = theme.primary)
                }
                if (grabandoAudio.value) Text("${segundosGrabacion.value} s / ${GasuriAudioGrabadora.LIMITE_SEGUNDOS} s", color = theme.text)
                Spacer(Modifier.weight(1f))
                // Disabled while the field is blank; sends the trimmed text with no media path,
                // the current privacy value and the exclusions as a list.
                Button(onClick = { viewModel.uploadEstado(texto.trim(), EstadoType.TEXT, null, privacidadPublicacion.value, contactosExcluidos.value.toList()); onDismiss() }, enabled = texto.isNotBlank(), colors = ButtonDefaults.buttonColors(containerColor = theme.primary), content = publicar)
            }
            Row(Modifier.horizontalScroll(rememberScrollState())) {
                opcionesPrivacidad.forEach { (valor, etiqueta) ->
                    FilterChip(selected = privacidadPublicacion.value == valor, onClick = { privacidadPublicacion.value = valor }, label = { Text(etiqueta) }, modifier = Modifier.padding(end = 6.dp))
                }
            }
            // The contact picker shows only for EXCLUIR and is capped at 240 dp to fit inside the
            // sheet. Choosing another option hides it but keeps contactosExcluidos, which all
            // three publish paths still send.
            if (privacidadPublicacion.value == "EXCLUIR") LazyColumn(Modifier.heightIn(max = 240.dp)) {
                items(contactos.size, ComposerEstadoSheetKeyFn({ (it as ContactEntity).phoneNumber }, contactos), ComposerEstadoSheetContentTypeFn(ComposerEstadoSheetNullContentType, contactos)) { i ->
                    val contacto = contactos[i]
                    // Toggles by phone number on a Set, so a number is added once and removed on
                    // the next tap.
                    val alternar = ComposerEstadoSheetToggle({ n -> contactosExcluidos.value = if (n in contactosExcluidos.value) contactosExcluidos.value - n else contactosExcluidos.value + n }, contacto)
                    Row(Modifier.fillMaxWidth().clickable(onClick = alternar), verticalAlignment = Alignment.CenterVertically) {
                        // onCheckedChange is null, so the row's click is the only toggle.
                        Checkbox(contacto.phoneNumber in contactosExcluidos.value, null)
                        Text(contacto.nombre, color = theme.text)
                    }
                }
            }
        }
    }

    // Publishes with the path, type and description held in the pending states; cancelling only
    // hides the dialog and leaves those states as they are.
    if (mostrarDialogDescMedia.value) AlertDialog(
        onDismissRequest = { mostrarDialogDescMedia.value = false },
        text = { OutlinedTextField(descripcionMediaPend.value, { descripcionMediaPend.value = it }, placeholder = { Text("Añade una descripción…") }) },
        confirmButton = {
            Button(onClick = {
                viewModel.uploadEstado(descripcionMediaPend.value.trim(), tipoEstadoPublicando.value, mediaPathPend.value, privacidadPublicacion.value, contactosExcluidos.value.toList())
                mostrarDialogDescMedia.value = false; onDismiss()
            }, colors = ButtonDefaults.buttonColors(containerColor = theme.primary), content = publicar)
        },
        dismissButton = { TextButton(onClick = { mostrarDialogDescMedia.value = false }) { Text(stringResource(R.string.cancelar)) } }
    )
}

/** Deja listo el medio elegido de la galería y abre el diálogo de su descripción. */
fun abrirDialogDescripcion(
    mediaPathPend: MutableState<String>,
    tipoEstadoPublicando: MutableState<EstadoType>,
    descripcionMediaPend: MutableState<String>,
    mostrarDialogDescMedia: MutableState<Boolean>,
    path: String,
    tipo: EstadoType
) {
    // Sets path and type before raising the flag, and clears any earlier description so each new
    // pick starts with an empty caption.
    mediaPathPend.value = path
    tipoEstadoPublicando.value = tipo
    descripcionMediaPend.value = ""
    mostrarDialogDescMedia.value = true
}
