/*
 * Renders a search screen over the contacts, groups and chat sessions that GasuriViewModel exposes
 * as observable state, and reports a tapped result through onAbrirChat. PantallaBusqueda keeps the
 * query and the chosen filter chip as local state and filters all three lists on each
 * recomposition. It then picks one of three bodies: a prompt for a blank query, a no-results
 * message, or a sectioned lazy list. Each row is drawn by ResultadoBusqueda under a
 * SeccionBusqueda header, and aliasConEmoji supplies the contact avatar text.
 */
package com.lanbeza.appgschat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.ChevronRight
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material.icons.rounded.SearchOff
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ══════════════════════════════════════════════════════════════════════════════
// PANTALLA DE BÚSQUEDA
// ══════════════════════════════════════════════════════════════════════════════

@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun PantallaBusqueda(
    viewModel: GasuriViewModel,
    onVolver: () -> Unit,
    onAbrirChat: (String) -> Unit
) {
    // The query drives everything below: the three filtered lists, the chip row, the clear button
    // and which body is shown. It is held with remember, so it starts empty again whenever the
    // screen re-enters composition.
    var query by remember { mutableStateOf("") }
    var selectedFilter by remember { mutableStateOf("todo") }
    // Attached to the text field in the top bar and used once by the LaunchedEffect below to focus
    // it.
    val focusRequester = remember { FocusRequester() }

    // collectAsState recomposes the screen whenever any of the four flows emits, and the filtering
    // below is not memoized. Each keystroke or data change therefore refilters every list in full.
    val contactos by viewModel.contactos.collectAsState()
    val grupos by viewModel.grupos.collectAsState()
    val humanSessions by viewModel.humanSessions.collectAsState()
    val gasuriSessions by viewModel.gasuriSessions.collectAsState()
    val theme = getAppTheme()

    // The labels are resolved once here so the chips and the section headers show the same text.
    // The group label also doubles as the subtitle of every group row.
    val todoFiltro = stringResource(R.string.todo_filtro)
    val contactosTitulo = stringResource(R.string.contactos_titulo)
    val gruposTitulo = stringResource(R.string.grupos)
    val chatsTitulo = stringResource(R.string.nav_chats)

    // The first element of each pair is the internal key compared against selectedFilter. The same
    // literals appear in the empty-state test and in the three section conditions, so renaming a
    // key means changing all of those places together.
    val filters = listOf(
        "todo" to todoFiltro,
        "contactos" to contactosTitulo,
        "grupos" to gruposTitulo,
        "chats" to chatsTitulo
    )

    // All three lists are computed whatever chip is selected; the chip only decides what is shown.
    // A contact matches on its name case-insensitively, or on a plain substring of phoneNumber. So
    // "600" matches "34600111222", but a typed leading "+" matches only if phoneNumber itself
    // contains one.
    val contactosFiltrados =
        if (query.isBlank()) emptyList()
        else contactos.filter { c ->
            c.nombre.contains(query, true) || c.phoneNumber.contains(query)
        }
    // Groups are matched on their name only, ignoring case.
    val gruposFiltrados =
        if (query.isBlank()) emptyList()
        else grupos.filter { g -> g.nombre.contains(query, true) }
    // Human and Gasuri sessions are joined into one list before filtering, so a peer present in
    // both would appear twice. A session matches on its name or on its last message text, both
    // ignoring case.
    val chatsFiltrados =
        if (query.isBlank()) emptyList()
        else (humanSessions + gasuriSessions).filter { c ->
            c.nombre.contains(query, true) ||
                    c.ultimoMensaje.contains(query, true)
        }

    // Keyed on Unit, so it runs only once per entry into composition, focusing the field as soon
    // as the screen opens rather than on every recomposition.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    AuroraBackground {
        // The container colour is transparent so the AuroraBackground behind the Scaffold shows
        // through.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        BasicTextField(
                            value = query,
                            onValueChange = { query = it },
                            modifier = Modifier
                                .fillMaxWidth()
                                .focusRequester(focusRequester),
                            textStyle = TextStyle(
                                color = theme.text,
                                fontSize = 16.sp
                            ),
                            cursorBrush = SolidColor(theme.primary),
                            decorationBox = { inner ->
                                if (query.isEmpty()) {
                                    // The placeholder is tested with isEmpty rather than isBlank,
                                    // so a query of only spaces hides it even though the body
                                    // still shows the blank-query prompt. inner() is drawn after
                                    // it so the cursor and typed text stay visible.
                                    Text(
                                        stringResource(R.string.buscar_en_gasuri),
                                        color = theme.textSecondary,
                                        fontSize = 16.sp
                                    )
                                }
                                inner()
                            }
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = onVolver) {
                            // The back button only calls onVolver; it clears no local state.
                            Icon(
                                Icons.AutoMirrored.Rounded.ArrowBack,
                                null,
                                tint = theme.text
                            )
                        }
                    },
                    actions = {
                        if (query.isNotEmpty()) {
                            // Setting the query to "" hides this button and the chip row and
                            // brings back the prompt, but leaves selectedFilter as it was.
                            IconButton(onClick = { query = "" }) {
                                Icon(
                                    Icons.Rounded.Close,
                                    null,
                                    tint = theme.textSecondary
                                )
                            }
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = theme.surface
                    )
                )
            },
            containerColor = Color.Transparent
        ) { pad ->
            Column(modifier = Modifier.fillMaxSize().padding(pad)) {
                // The chip row uses isNotEmpty while the body uses isBlank. A query of two spaces
                // therefore shows the chips above the "search" prompt instead of above any
                // results.
                if (query.isNotEmpty()) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp)
                    ) {
                        // Tapping a chip only sets its key. Tapping the selected chip again keeps
                        // it selected, so there is always exactly one active filter.
                        filters.forEach { (key, label) ->
                            FilterChip(
                                selected = selectedFilter == key,
                                onClick = {
                                    selectedFilter = key
                                },
                                label = {
                                    Text(label, fontSize = 12.sp)
                                },
                                colors = FilterChipDefaults.filterChipColors(
                                    selectedContainerColor = theme.primary,
                                    selectedLabelColor = Color.White
                                )
                            )
                        }
                    }
                }

                // The empty-state test looks only at the lists the selected chip shows, so with the
                // "grupos" chip selected and only contacts matching, "no results" is shown.
                if (query.isBlank()) {
                    // Shown for an empty or whitespace-only query, because every filtered list is
                    // empty in that case.
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(
                                Icons.Rounded.Search,
                                null,
                                modifier = Modifier.size(56.dp),
                                tint = theme.primary.copy(alpha = 0.4f)
                            )
                            Spacer(Modifier.height(12.dp))
                            Text(
                                stringResource(R.string.busca_contactos),
                                color = theme.textSecondary,
                                fontSize = 14.sp
                            )
                        }
                    }
                } else if (
                    (contactosFiltrados.isEmpty() || selectedFilter != "todo" && selectedFilter != "contactos") &&
                    (gruposFiltrados.isEmpty() || selectedFilter != "todo" && selectedFilter != "grupos") &&
                    (chatsFiltrados.isEmpty() || selectedFilter != "todo" && selectedFilter != "chats")
                ) {
                    // The message is formatted with the raw query text, spaces included.
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Icon(
                                Icons.Rounded.SearchOff,
                                null,
                                modifier = Modifier.size(48.dp),
                                tint = theme.textSecondary.copy(alpha = 0.4f)
                            )
                            Spacer(Modifier.height(8.dp))
                            Text(
                                stringResource(R.string.sin_resultados, query),
                                color = theme.textSecondary
                            )
                        }
                    }
                } else {
                    // The 80 dp bottom padding leaves empty space after the last row. Sections are
                    // always stacked in the order contacts, groups, chats.
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(bottom = 80.dp)
                    ) {
                        if (
                            (selectedFilter == "todo" || selectedFilter == "contactos")
                            && contactosFiltrados.isNotEmpty()
                        ) {
                            item {
                                SeccionBusqueda(contactosTitulo, theme)
                            }
                            // No item keys are given, so rows are identified by position and their
                            // state moves with the index when the results change.
                            items(
                                contactosFiltrados
                            ) { contacto ->
                                ResultadoBusqueda(
                                    titulo = contacto.nombre.ifBlank {
                                        "+${contacto.phoneNumber}"
                                    },
                                    subtitulo = if (contacto.nombre.isNotBlank()) {
                                        "+${contacto.phoneNumber}"
                                    } else {
                                        // With a name, the title is the name and the subtitle is
                                        // "+phone". Without one, the title becomes the phone. For
                                        // example, nombre "" with phoneNumber "34600111222" gives
                                        // the title "+34600111222". The subtitle is then the
                                        // profile status, or the disponible_dm string when that
                                        // status is blank.
                                        contacto.estadoPerfil
                                            .ifBlank {
                                                stringResource(
                                                    R.string.disponible_dm
                                                )
                                            }
                                    },
                                    inicial = aliasConEmoji(
                                        contacto.nombre,
                                        contacto.phoneNumber,
                                        contacto.emojiAvatar
                                    ),
                                    theme = theme,
                                    onClick = {
                                        onAbrirChat(contacto.phoneNumber)
                                    }
                                )
                            }
                        }

                        if (
                            (selectedFilter == "todo" || selectedFilter == "grupos")
                            && gruposFiltrados.isNotEmpty()
                        ) {
                            item {
                                SeccionBusqueda(gruposTitulo, theme)
                            }
                            // Group rows pass an empty inicial together with the Groups icon, and
                            // ResultadoBusqueda draws the icon whenever vector is set. The
                            // callback receives the group's peerId, while contact rows pass a
                            // phone number, so onAbrirChat must accept both forms.
                            items(
                                gruposFiltrados
                            ) { grupo ->
                                ResultadoBusqueda(
                                    titulo = grupo.nombre,
                                    subtitulo = gruposTitulo,
                                    inicial = "",
                                    vector = Icons.Rounded.Groups,
                                    theme = theme,
                                    onClick = {
                                        onAbrirChat(grupo.peerId)
                                    }
                                )
                            }
                        }

                        if (
                            (selectedFilter == "todo" || selectedFilter == "chats")
                            && chatsFiltrados.isNotEmpty()
                        ) {
                            item {
                                SeccionBusqueda(chatsTitulo, theme)
                            }
                            // The avatar letter is the first UTF-16 char of the name, uppercased.
                            // A blank name leaves the avatar circle empty, and a name starting
                            // with a surrogate pair yields half of it.
                            items(
                                chatsFiltrados
                            ) { chat ->
                                ResultadoBusqueda(
                                    titulo = chat.nombre,
                                    subtitulo = chat.ultimoMensaje,
                                    inicial = chat.nombre
                                        .take(1)
                                        .uppercase(),
                                    theme = theme,
                                    onClick = {
                                        onAbrirChat(chat.peerId)
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws a section label in the primary colour at 11 sp, extra bold with wide letter spacing. The
 * text is used exactly as passed, without changing its case.
 */
@Composable
fun SeccionBusqueda(titulo: String, theme: AppThemeColors) {
    Text(
        titulo,
        modifier = Modifier.padding(
            horizontal = 16.dp,
            vertical = 8.dp
        ),
        color = theme.primary,
        fontSize = 11.sp,
        fontWeight = FontWeight.ExtraBold,
        letterSpacing = 1.5.sp
    )
}

/**
 * Draws one tappable result: a 46 dp circular avatar, a title and subtitle column, a trailing
 * chevron and a divider underneath. The whole row, padding included, forwards clicks to onClick.
 */
@Composable
fun ResultadoBusqueda(
    titulo: String,
    subtitulo: String,
    inicial: String,
    theme: AppThemeColors,
    vector: ImageVector? = null,
    onClick: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(46.dp)
                .clip(CircleShape)
                .background(theme.primary),
            contentAlignment = Alignment.Center
        ) {
            // A non-null vector takes precedence, and inicial is ignored in that case.
            if (vector != null) {
                Icon(
                    vector,
                    null,
                    modifier = Modifier.size(22.dp),
                    tint = Color.White
                )
            } else {
                Text(
                    inicial,
                    color = Color.White,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all leftover width, which keeps the chevron at the
        // right edge. Only the subtitle is limited to one line with an ellipsis, so a long title
        // wraps onto several lines.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                titulo,
                color = theme.text,
                fontSize = 15.sp,
                fontWeight = FontWeight.SemiBold
            )
            Text(
                subtitulo,
                color = theme.textSecondary,
                fontSize = 13.sp,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        Icon(
            Icons.Rounded.ChevronRight,
            null,
            modifier = Modifier.size(18.dp),
            tint = theme.textSecondary
        )
    }
    // The 74 dp start padding is 16 dp of row padding plus the 46 dp avatar plus the 12 dp spacer.
    // The divider therefore starts under the text column rather than under the avatar.
    HorizontalDivider(
        modifier = Modifier.padding(start = 74.dp),
        color = theme.border
    )
}

/** Lo que va en el avatar de un resultado: el emoji del contacto si tiene, si no la inicial de su nombre (o de su número). */
fun aliasConEmoji(nombre: String, phone: String, emoji: String?): String =
    emoji?.ifBlank { null } ?: nombre.ifBlank { phone }.take(1).uppercase()
