/*
 * Draws the app's home hub and the row widgets that its lists reuse. PantallaInicioHub keeps a
 * five-page pager, and its current page drives three things at once: the selected tab in the top
 * bar, the floating button on offer, and the list the pager body composes. Tapping a tab animates
 * the pager, and swiping moves the tab. The call history and group lists are read here from
 * GasuriViewModel flows, while the chat, Gasuri and status pages take the ViewModel themselves.
 * The row composables share AvatarContacto and the colors from getAppTheme, and the three
 * top-level helpers only read a chat-list State or write a menu-selection MutableState.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.CallMade
import androidx.compose.material.icons.automirrored.rounded.CallMissed
import androidx.compose.material.icons.automirrored.rounded.CallReceived
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.Call
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material.icons.rounded.PushPin
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.Videocam
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.launch

// ─── 🏠 HUB: pestañas Chats / Gasuri / Estados / Llamadas / Grupos ──────────
@Composable
fun PantallaInicioHub(
    viewModel: GasuriViewModel,
    onAbrirChat: (String) -> Unit,
    onAbrirAjustes: () -> Unit,
    onAbrirCrearGrupo: () -> Unit,
    onAbrirAgregarContacto: () -> Unit,
    onIniciarLlamadaHub: (String, Boolean) -> Unit,
    onAbrirBusqueda: () -> Unit
) {
    val theme = getAppTheme()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val snackbarHostState = remember { SnackbarHostState() }
    // The page count of 5 must match the five tab labels below and the branches of the pager's
    // when. Page indices mean 0 chats, 1 Gasuri, 2 statuses, 3 calls and 4 groups.
    val estadoPager = rememberPagerState { 5 }
    // Both flags are remembered booleans. One shows the overflow menu and the other shows the
    // status composer sheet at the bottom of this function.
    var menuAbierto by remember { mutableStateOf(false) }
    var composerAbierto by remember { mutableStateOf(false) }
    // Collected here because pages 3 and 4 build their LazyColumn items straight from these lists.
    // The other pages collect their own data.
    val llamadas by viewModel.llamadas.collectAsState()
    val grupos by viewModel.grupos.collectAsState()
    // The strings are resolved during composition because the collectors run inside coroutines,
    // where stringResource cannot be called.
    val strLimiteAlcanzado = stringResource(R.string.limite_sesiones_gasuri)
    val strLlamadaEntranteTpl = stringResource(R.string.llamada_entrante_de)
    // Both effects are keyed on Unit, so each collector starts once when the hub enters
    // composition and is cancelled when it leaves. uiEvents is a SharedFlow, so each of the two
    // collectors receives every event and handles the kinds it cares about.
    LaunchedEffect(Unit) { viewModel.uiEvents.collect(EventosLlamadaCollector(snackbarHostState, strLimiteAlcanzado, strLlamadaEntranteTpl)) }
    LaunchedEffect(Unit) { viewModel.uiEvents.collect(UploadErrorCollector(context)) }

    // Botón flotante de cada pestaña: etiqueta, icono (singletons del hub) y acción; Llamadas no tiene.
    val iconos = ComposableSingletonsGasuriHomeUI
    // The button is chosen again on each recomposition from currentPage. For example, swiping to
    // page 3 yields null and the Scaffold shows no button.
    val fab: Triple<Int, Function2<Composer, Int, Unit>, () -> Unit>? = when (estadoPager.currentPage) {
        0 -> Triple(R.string.nuevo_contacto, iconos.iconoNuevoContacto, onAbrirAgregarContacto)
        // requestNewGasuriSession returns null when the session limit has been reached, and in
        // that case nothing is opened. The limit notice reaches the snackbar through uiEvents
        // instead.
        1 -> Triple(R.string.nueva_sesion, iconos.iconoAgregar) { viewModel.requestNewGasuriSession()?.let(onAbrirChat) }
        // This only raises the flag. The sheet itself is composed after the Scaffold.
        2 -> Triple(R.string.nuevo_estado, iconos.iconoAgregar) { composerAbierto = true }
        4 -> Triple(R.string.nuevo_grupo, iconos.iconoNuevoGrupo, onAbrirCrearGrupo)
        else -> null
    }

    // The snackbar host uses the same SnackbarHostState that the event collector writes to, so
    // event messages show up here.
    Scaffold(
        containerColor = theme.background,
        snackbarHost = { SnackbarHost(snackbarHostState) },
        topBar = {
            Column(Modifier.statusBarsPadding()) {
                // The title takes all the free width through weight, which pushes the search and
                // menu buttons to the right edge.
                Row(Modifier.fillMaxWidth().padding(start = 16.dp, end = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                    Text(stringResource(R.string.app_name), color = theme.text, fontSize = 24.sp, fontWeight = FontWeight.Black, modifier = Modifier.weight(1f))
                    IconButton(onClick = onAbrirBusqueda) { Icon(Icons.Rounded.Search, stringResource(R.string.buscar_en_gasuri), tint = theme.text) }
                    // The Box anchors the dropdown menu to the overflow button. The menu closes by
                    // resetting menuAbierto through the callback.
                    Box {
                        IconButton(onClick = { menuAbierto = true }) { Icon(Icons.Rounded.MoreVert, null, tint = theme.text) }
                        MenuPrincipalHub(menuAbierto, { menuAbierto = false }, onAbrirAjustes, onAbrirCrearGrupo, onAbrirAgregarContacto)
                    }
                }
                // The selection follows the pager, so a swipe also moves the tab indicator. The
                // labels must stay in the same order as the page indices.
                PrimaryScrollableTabRow(selectedTabIndex = estadoPager.currentPage, containerColor = Color.Transparent, contentColor = theme.primary, edgePadding = 0.dp) {
                    listOf(R.string.nav_chats, R.string.nav_gasuri, R.string.nav_estados, R.string.nav_llamadas, R.string.grupos).forEachIndexed { i, texto ->
                        Tab(selected = estadoPager.currentPage == i, onClick = { scope.launch { animarPagina(estadoPager, i) } }, text = { Text(stringResource(texto)) })
                    }
                }
            }
        },
        floatingActionButton = {
            fab?.let { (texto, icono, accion) ->
                // The singleton icons carry no description; the button gives the accessible label.
                val etiqueta = stringResource(texto)
                // The icon lambda is passed as the button's content, so the singleton icon draws
                // inside a button that is colored with the theme's primary color.
                FloatingActionButton(onClick = accion, containerColor = theme.primary, modifier = Modifier.semantics { contentDescription = etiqueta }, content = icono as @Composable () -> Unit)
            }
        }
    ) { padding ->
        HorizontalPager(state = estadoPager, modifier = Modifier.padding(padding).fillMaxSize()) { pagina ->
            when (pagina) {
                // Each page index maps to a single content branch. Any index other than 0 to 3
                // falls to the groups list.
                0 -> ListaChatsHumanos(viewModel, onAbrirChat)
                1 -> SeccionGasuriPrivado(viewModel, onAbrirChat)
                2 -> PestanaEstados(viewModel)
                // LlamadaItemContent returns a function that is then called with the LazyItemScope
                // and the row index, so it reads the row from the list it was given.
                3 -> LazyColumn(Modifier.fillMaxSize()) { items(llamadas.size) { LlamadaItemContent(llamadas, theme, onIniciarLlamadaHub)(this, it) } }
                else -> LazyColumn(Modifier.fillMaxSize()) { items(grupos.size) { GroupItemContent(grupos, theme) { g -> onAbrirChat(g.groupId) }(this, it) } }
            }
        }
    }
    // The sheet sits outside the Scaffold so that it overlays the whole hub. Its dismiss callback
    // resets the flag, which removes it from composition.
    if (composerAbierto) ComposerEstadoSheet(viewModel) { composerAbierto = false }
}

/** Fila de chat de las listas del hub. */
@Composable
fun ItemChatHubFila(chat: ItemChatHub, onClick: () -> Unit, onLongPress: () -> Unit) = TarjetaChatPremium(chat, false, onClick, onLongPress)

/** Tarjeta de un chat (contacto, grupo o sesión de Gasuri): toque abre, pulsación larga abre el menú. */
@Composable
fun TarjetaChatPremium(chat: ItemChatHub, fijado: Boolean, onClick: () -> Unit, onMenu: () -> Unit) {
    val theme = getAppTheme()
    // combinedClickable gives a tap to onClick and a long press to onMenu. The padding comes after
    // it, so the padded area is clickable too.
    Row(Modifier.fillMaxWidth().combinedClickable(onClick = onClick, onLongClick = onMenu).padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        // Gasuri (IA) chats show a fixed icon at the avatar's 48 dp size, so rows line up whether
        // or not they have a photo.
        if (chat.isIA) Icon(Icons.Rounded.AutoAwesome, null, Modifier.size(48.dp), tint = theme.primary) else AvatarContacto(chat.nombre, chat.fotoPerfil)
        Spacer(Modifier.width(12.dp))
        // The weight lets the text column fill the space between the avatar and the optional pin,
        // so long previews are cut with an ellipsis rather than pushing the pin out.
        Column(Modifier.weight(1f)) {
            Text(chat.nombre, color = theme.text, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(chat.ultimoMensaje, color = theme.textSecondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        // The pin is drawn only when the caller passes fijado = true. ItemChatHubFila always
        // passes false.
        if (fijado) Icon(Icons.Rounded.PushPin, null, tint = theme.textSecondary)
    }
}

/** Círculo con la inicial del nombre, cubierto por la foto cuando la hay. */
@Composable
fun AvatarContacto(nombre: String, foto: String?, tamano: Dp = 48.dp) {
    val theme = getAppTheme()
    // The tinted background and the clip make a circle of size tamano. The default is 48 dp, which
    // matches the icon size in TarjetaChatPremium.
    Box(Modifier.size(tamano).clip(CircleShape).background(theme.primary.copy(alpha = 0.2f)), contentAlignment = Alignment.Center) {
        // Only the first character is shown, upper-cased, so "maria" shows "M". An empty name
        // gives an empty circle.
        Text(nombre.take(1).uppercase(), color = theme.primary, fontWeight = FontWeight.Bold)
        // The image is drawn after the initial in the same Box, so a loaded photo covers the
        // letter, and the letter stays visible while loading or when loading fails.
        if (foto != null) AsyncImage(model = foto, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    }
}

/** Llamada del historial con botones para volver a llamar por audio o video. */
@Composable
fun TarjetaLlamada(llamada: CallEntity, theme: AppThemeColors, onLlamar: () -> Unit, onVideoLlamar: () -> Unit) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        // A blank contact name falls back to the raw contactId, both for the avatar letter and for
        // the title below.
        AvatarContacto(llamada.contactName.ifBlank { llamada.contactId }, null)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(llamada.contactName.ifBlank { llamada.contactId }, color = theme.text, fontWeight = FontWeight.Bold)
            // Only "missed" and "outgoing" have their own icon. Any other tipo, including unknown
            // values, shows the received arrow.
            val (icono, color) = when (llamada.tipo) {
                "missed" -> Icons.AutoMirrored.Rounded.CallMissed to Color(0xFFE53935)
                "outgoing" -> Icons.AutoMirrored.Rounded.CallMade to theme.textSecondary
                else -> Icons.AutoMirrored.Rounded.CallReceived to theme.textSecondary
            }
            // The raw tipo string is used as the icon's content description.
            Icon(icono, llamada.tipo, Modifier.size(16.dp), tint = color)
        }
        IconButton(onClick = onLlamar) { Icon(Icons.Rounded.Call, "Llamar", tint = theme.primary) }
        IconButton(onClick = onVideoLlamar) { Icon(Icons.Rounded.Videocam, "Videollamada", tint = theme.primary) }
    }
}

/** Grupo de la lista de grupos; el toque abre su chat. */
@Composable
fun TarjetaGrupo(grupo: GroupEntity, theme: AppThemeColors, onClick: () -> Unit) {
    // The whole row is clickable, and the padding inside the click area enlarges the touch target.
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        AvatarContacto(grupo.nombre, grupo.fotoPerfil)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(grupo.nombre, color = theme.text, fontWeight = FontWeight.Bold, maxLines = 1)
            Text(grupo.ultimoMensaje, color = theme.textSecondary, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

// Lectura de los chats y apertura del menú de un chat, para las filas de ListaChatsHumanos y SeccionGasuriPrivado.
fun leerChats(chats: State<List<ItemChatHub>>): List<ItemChatHub> = chats.value

/**
 * The menu composable watches this MutableState. Setting a chat opens its menu, and passing null
 * clears the selection.
 */
fun abrirMenuChat(chatMenuSeleccionado: MutableState<ItemChatHub?>, chat: ItemChatHub?) { chatMenuSeleccionado.value = chat }

/**
 * This works the same way as abrirMenuChat, but for the separate state used by Gasuri session
 * rows.
 */
fun abrirMenuSesionGasuri(gasuriMenuSeleccionado: MutableState<ItemChatHub?>, chat: ItemChatHub?) { gasuriMenuSeleccionado.value = chat }
