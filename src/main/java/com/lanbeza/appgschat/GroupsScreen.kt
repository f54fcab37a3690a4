/*
 * Builds the new-group screen, where the user picks a photo, a name and members from the app's
 * contacts and the phone book. On first composition it reads the phone book off the main thread
 * and asks the view model which numbers are registered. Phone-book entries that are not already
 * app contacts are split into a selectable "in Gasuri" list and an "invite" list. The selected
 * numbers live in one remembered set that is passed to the list rows and read by the chip row. The
 * create button maps the selected registered entries back to ContactEntity and passes them, with a
 * new group id, to dialogoCrearGrupoCrear. FilaMiembroGrupo draws one row, with a checkbox for
 * registered people and an invite button for the rest.
 */
package com.lanbeza.appgschat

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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CameraAlt
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Crear grupo: foto, nombre y miembros (contactos de la app y de la agenda que usan Gasuri); los demás se invitan
@Composable
fun PantallaCrearGrupo(viewModel: GasuriViewModel, onVolver: () -> Unit, onGrupoCreado: (String) -> Unit) {
    val theme = getAppTheme()
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val contactos by viewModel.contactos.collectAsState()
    val nombreGrupo = remember { mutableStateOf("") }
    // Stays empty until a picked image has been processed; while it is blank the camera icon is
    // shown instead of the photo.
    val fotoGrupoLocalPath = remember { mutableStateOf("") }
    // Holds phone numbers exactly as they appear in the lists, not normalized; only numbers
    // matching an enGasuri entry are used when the group is created.
    val miembrosSeleccionados = remember { mutableStateOf(setOf<String>()) }
    val agenda = remember { mutableStateOf(listOf<ParMiembro>()) }

    // La agenda, marcada según el servidor
    LaunchedEffect(Unit) {
        // The phone book is read on Dispatchers.IO and yields (name, number) pairs.
        val pares = withContext(Dispatchers.IO) { dialogoCrearGrupoLeerContactos(context) }
        // The server check is skipped for an empty phone book, and only an explicit true marks a
        // number as registered, so a number missing from the map counts as not in Gasuri.
        val verificados = if (pares.isEmpty()) emptyMap() else viewModel.verificarNumerosConCache(pares.map { it.second })
        agenda.value = pares.map { (nombre, tel) -> ParMiembro(nombre, tel, verificados[tel] == true) }
    }
    // Los contactos de la app primero; de la agenda, los que aún no son contactos
    val propios = contactos.map { normalizarTel(it.phoneNumber) }.toSet()
    // Numbers are compared after normalizarTel, so the same number written differently in the app
    // and the phone book is dropped here rather than listed twice.
    val deAgenda = agenda.value.filter { normalizarTel(it.telefono) !in propios }
    // Blocked app contacts are excluded, and app contacts come before the registered phone-book
    // entries.
    val enGasuri = contactos.filter { !it.estaBloqueado }.map { ParMiembro(it.nombre, it.phoneNumber) } + deAgenda.filter { it.enGasuri }
    val invitar = deAgenda.filter { !it.enGasuri }
    // This combined list is used only to look up names for the chips of selected members.
    val todos = enGasuri + invitar

    // GetContent returns null when the picker is cancelled, so nothing happens then; otherwise the
    // image is handled on IO and its path ends up in fotoGrupoLocalPath.
    val fotoLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { scope.launch(Dispatchers.IO) { dialogoCrearGrupoFotoLauncher(context, it, fotoGrupoLocalPath) } }
    }

    MarcoPantalla(androidx.compose.ui.res.stringResource(R.string.nuevo_grupo), onVolver) { modifier ->
        Column(modifier.padding(horizontal = 16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Tapping the 64dp circle opens the picker filtered to image MIME types.
                Box(
                    Modifier.size(64.dp).clip(CircleShape).background(theme.primary).clickable { fotoLauncher.launch("image/*") },
                    contentAlignment = Alignment.Center
                ) {
                    if (fotoGrupoLocalPath.value.isNotBlank()) {
                        // Loads the image from the local file; Crop fills the circle without
                        // distorting it.
                        coil.compose.AsyncImage(model = java.io.File(fotoGrupoLocalPath.value), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                    } else {
                        Icon(Icons.Rounded.CameraAlt, "Foto del grupo", tint = Color.White)
                    }
                }
                Spacer(Modifier.width(12.dp))
                OutlinedTextField(
                    value = nombreGrupo.value,
                    onValueChange = { nombreGrupo.value = it },
                    label = ComposableSingletonsGroupsScreen.etiquetaNombreGrupo,
                    singleLine = true,
                    modifier = Modifier.weight(1f)
                )
            }
            // Turning the set into a list gives the LazyRow stable indexes for this composition.
            val seleccion = miembrosSeleccionados.value.toList()
            if (seleccion.isNotEmpty()) {
                LazyRow(Modifier.padding(vertical = 8.dp), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    val fila = GroupMemberNameItem(seleccion, todos, theme)
                    items(seleccion.size) { i -> fila(this, i) }
                }
            }
            // weight(1f) makes the list take the remaining height, so the button row below stays
            // on screen.
            LazyColumn(Modifier.weight(1f)) {
                item { TextoSeccion("EN GASURI", theme) }
                items(
                    enGasuri.size,
                    key = dialogoCrearGrupoItemsKey({ it.telefono }, enGasuri),
                    contentType = dialogoCrearGrupoItemsContentType(dialogoCrearGrupoItemsNoContentType, enGasuri),
                    itemContent = dialogoCrearGrupoItemsContent(enGasuri, theme, context, miembrosSeleccionados)
                )
                // The invite section and its header appear only when some phone-book entries are
                // not registered.
                if (invitar.isNotEmpty()) {
                    item(content = ComposableSingletonsGroupsScreen.espacioEntreSecciones)
                    item { TextoSeccion("INVITAR A GASURI", theme) }
                    items(
                        invitar.size,
                        key = dialogoCrearGrupoInvitarItemsKey({ "invitar_" + it.telefono }, invitar),
                        contentType = dialogoCrearGrupoInvitarItemsContentType(dialogoCrearGrupoInvitarItemsNoContentType, invitar),
                        itemContent = dialogoCrearGrupoItemsContent(invitar, theme, context, miembrosSeleccionados)
                    )
                }
            }
            Row(Modifier.fillMaxWidth().padding(vertical = 12.dp), horizontalArrangement = Arrangement.End) {
                TextButton(onClick = onVolver, content = ComposableSingletonsGroupsScreen.textoBotonCancelar)
                Spacer(Modifier.width(8.dp))
                Button(
                    onClick = {
                        val miembros = enGasuri.filter { it.telefono in miembrosSeleccionados.value }
                            .map { m -> contactos.firstOrNull { it.phoneNumber == m.telefono } ?: ContactEntity(m.telefono, m.nombre) }
                        dialogoCrearGrupoCrear(viewModel, GasuriViewModel.PREFIJO_GRUPO + UUID.randomUUID(), miembros, onGrupoCreado, nombreGrupo, fotoGrupoLocalPath)
                    },
                    enabled = nombreGrupo.value.isNotBlank() && miembrosSeleccionados.value.isNotEmpty(),
                    colors = ButtonDefaults.buttonColors(containerColor = theme.primary),
                    content = ComposableSingletonsGroupsScreen.contenidoBotonCrearGrupo
                )
            }
        }
    }
}

/** Un contacto en la lista de crear grupo: se marca si usa Gasuri; si no, se le invita. */
@Composable
fun FilaMiembroGrupo(miembro: ParMiembro, seleccionado: Boolean, theme: AppThemeColors, onClick: () -> Unit, onInvitar: () -> Unit) {
    // The whole row calls onClick, the same handler the checkbox uses, including for people who
    // are not registered.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(40.dp).clip(CircleShape).background(theme.primary.copy(alpha = 0.14f)), contentAlignment = Alignment.Center) {
            // The avatar shows the first character of the name uppercased; an empty name gives an
            // empty circle.
            Text(miembro.nombre.take(1).uppercase(), color = theme.primary, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(miembro.nombre, color = theme.text, fontSize = 15.sp)
            Text(miembro.telefono, color = theme.textSecondary, fontSize = 12.sp)
        }
        // Registered people get a selection checkbox; everyone else gets an invite button instead.
        if (miembro.enGasuri) {
            Checkbox(checked = seleccionado, onCheckedChange = { onClick() }, colors = CheckboxDefaults.colors(checkedColor = theme.primary))
        } else {
            TextButton(onClick = onInvitar) { Text("Invitar", color = theme.primary) }
        }
    }
    // The divider sits outside the Row, so one is drawn under every entry.
    HorizontalDivider(color = theme.border)
}
