/*
 * Builds a profile editing screen in Jetpack Compose, together with a chat options dropdown, an
 * editable information row and a dialog for choosing a photo source. PantallaMiPerfil collects
 * miPerfil from GasuriViewModel and copies it into local remembered fields. TarjetaEditable rows
 * edit those fields, and the values go back through actualizarMiPerfil only when Guardar or the
 * delete-photo option is tapped. A new photo goes from a permission request to a temporary file,
 * then to a camera or gallery result, then to an IO coroutine that receives the shared
 * subiendoFoto state. That state draws the avatar overlay and keeps the photo dialog from
 * reopening while it is true.
 */
package com.lanbeza.appgschat

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Cake
import androidx.compose.material.icons.rounded.CalendarMonth
import androidx.compose.material.icons.rounded.CameraAlt
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.DeleteOutline
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.Image
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.NotificationsOff
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Phone
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Menú de opciones del chat con el contacto
@Composable
fun MenuOpcionesChat(
    expanded: Boolean,
    onDismiss: () -> Unit,
    theme: AppThemeColors,
    onFavorito: () -> Unit,
    onSilenciar: () -> Unit,
    onExportar: () -> Unit,
    onEliminarChat: () -> Unit
) {
    // The caller owns the expanded flag, and onDismissRequest fires on an outside tap or back
    // press, so onDismiss has to set that flag to false for the menu to close.
    DropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismiss,
        modifier = Modifier
            .background(theme.surface)
            .width(220.dp)
    ) {
        // Each option runs its own action first and then onDismiss, so the menu closes after any
        // choice without the caller doing it in every handler.
        OpcionMenuChat(
            Icons.Rounded.Star,
            androidx.compose.ui.res.stringResource(R.string.agregar_favorito),
            theme
        ) { onFavorito(); onDismiss() }

        OpcionMenuChat(
            Icons.Rounded.NotificationsOff,
            androidx.compose.ui.res.stringResource(R.string.silenciar_chat),
            theme
        ) { onSilenciar(); onDismiss() }

        OpcionMenuChat(
            Icons.Rounded.Download,
            androidx.compose.ui.res.stringResource(R.string.exportar_chat),
            theme
        ) { onExportar(); onDismiss() }

        HorizontalDivider(color = theme.border)

        // The delete option passes a fixed color ahead of the theme, so it uses OpcionMenuChat's
        // five-argument form and sits below the divider, apart from the harmless options.
        OpcionMenuChat(
            Icons.Rounded.DeleteOutline,
            androidx.compose.ui.res.stringResource(R.string.eliminar_chat),
            Color(0xFFE53935),
            theme
        ) { onEliminarChat(); onDismiss() }
    }
}

// Pantalla de mi perfil
@OptIn(androidx.compose.material3.ExperimentalMaterial3Api::class)
@Composable
fun PantallaMiPerfil(
    viewModel: GasuriViewModel,
    onVolver : () -> Unit
) {
    // The theme is read once per composition and passed down to every child composable instead of
    // being looked up again in each one.
    val theme = getAppTheme()

    // The collected value can be null until the view model has a profile, so every read below goes
    // through ?. or let.
    val miPerfil by viewModel.miPerfil.collectAsState()

    // These fields use remember, not rememberSaveable, so they survive recomposition but are
    // rebuilt from miPerfil if the activity is recreated.
    var nombre            by remember { mutableStateOf("") }
    // This default status is only shown until the first profile arrives and estadoPerfil replaces
    // it.
    var statusTexto       by remember { mutableStateOf("¡Hola! Estoy usando Gasuri.") }
    var telefono          by remember { mutableStateOf("") }
    var fechaNacimiento   by remember { mutableStateOf("") }
    var mostrarCumpleanos by remember { mutableStateOf(true) }
    var editandoNombre    by remember { mutableStateOf(false) }
    var editandoEstado    by remember { mutableStateOf(false) }
    var editandoCumple    by remember { mutableStateOf(false) }
    var showFotoDialog    by remember { mutableStateOf(false) }
    // The MutableState object is kept as a value so it can be handed to the upload functions, and
    // uploadingFoto delegates to the same object, so a write through either name is one shared
    // value.
    val subiendoFoto      = remember { mutableStateOf(false) }
    var uploadingFoto     by subiendoFoto
    // This file links the permission callback, which creates it, to the camera result, which
    // uploads or deletes it.
    var tempPhotoFile     by remember { mutableStateOf<java.io.File?>(null) }
    val context           = LocalContext.current
    // The coroutines launched on this scope are tied to the composition, so they are cancelled if
    // the screen leaves it.
    val scope             = rememberCoroutineScope()

    // ── Carga reactiva del perfil ─────────────────────────────────
    LaunchedEffect(miPerfil) {
        // The effect restarts each time a different profile object is emitted, and a null emission
        // does nothing.
        miPerfil?.let {
            // The name is copied only while the local field is empty, and the other fields only
            // on the first load (telefono still empty), so a later emission of miPerfil, such as
            // after a photo upload, never overwrites edits the user has not saved yet.
            if (nombre.isEmpty()) nombre = it.nombre
            // This test reads telefono before the assignment below, so on the first emission it is
            // empty and the block runs, then telefono receives phoneNumber and later emissions
            // skip the block.
            if (telefono.isEmpty()) {
                statusTexto       = it.estadoPerfil
                fechaNacimiento   = it.fechaNacimiento ?: ""
                mostrarCumpleanos = it.mostrarCumple
            }
            // The phone is refreshed on every emission because the screen never edits it.
            telefono          = it.phoneNumber
        }
    }

    // TakePicture writes into the Uri given at launch and only reports a boolean, so the file has
    // to be tracked separately in tempPhotoFile.
    val cameraLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture()
    ) { success ->
        if (success) {
            // A reported success with a missing or zero-length file is treated as a failure, and
            // the file is deleted without an upload.
            tempPhotoFile?.let { file ->
                if (file.exists() && file.length() > 0) {
                    // Set on the main thread before the IO coroutine starts, so the avatar overlay
                    // and the click guard take effect at once; the state passed in is how the
                    // upload reports the flag back.
                    uploadingFoto = true
                    scope.launch(Dispatchers.IO) {
                        // The state itself is passed, so the callee clears the flag when the
                        // upload ends.
                        subirFotoCamara(viewModel, file, subiendoFoto)
                    }
                } else file.delete()
            }
        } else tempPhotoFile?.delete()
        // Cleared in every branch, so the next capture never sees a file left over from an earlier
        // one.
        tempPhotoFile = null
    }

    // GetContent returns null when the user backs out of the picker, and then nothing runs and the
    // upload flag stays false.
    val galleryLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri: Uri? ->
        uri?.let {
            // Set before launching, for the same reason as in the camera callback: the overlay and
            // the click guard apply at once.
            uploadingFoto = true
            scope.launch(Dispatchers.IO) {
                // The context is passed because the picked content Uri has to be read through a
                // ContentResolver.
                copiarFotoGaleria(context, it, viewModel, subiendoFoto)
            }
        }
    }

    // Only CAMERA is requested, so the map holds one entry. When it is denied, nothing happens and
    // no message is shown.
    val permissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { perms ->
        if (perms[android.Manifest.permission.CAMERA] == true) {
            // The helper returns a file with its Uri, or null. A null result skips the camera, and
            // tempPhotoFile stays null.
            crearArchivoFotoTemporal(context)?.let { (file, uri) ->
                tempPhotoFile = file
                cameraLauncher.launch(uri)
            }
        }
    }

    // The Scaffold below uses a transparent container color so this background shows through
    // behind the content.
    AuroraBackground {
        // Guardar in the top bar sends the local fields, replacing a blank name with "Mi Perfil"
        // and a blank date with null, so a name of "  " saves as "Mi Perfil". It then calls
        // onVolver right away, without waiting for the update to finish.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = {
                        Text(
                            androidx.compose.ui.res.stringResource(R.string.mi_perfil),
                            color = theme.text,
                            fontWeight = FontWeight.Bold
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = onVolver) {
                            Icon(
                                Icons.AutoMirrored.Rounded.ArrowBack,
                                null,
                                tint = theme.text
                            )
                        }
                    },
                    actions = {
                        TextButton(onClick = {
                            viewModel.actualizarMiPerfil(
                                nombre          = nombre.ifBlank { "Mi Perfil" },
                                estadoPerfil    = statusTexto,
                                fechaNacimiento = fechaNacimiento.ifBlank { null },
                                mostrarCumple   = mostrarCumpleanos
                            )
                            onVolver()
                        }) {
                            Text(
                                androidx.compose.ui.res.stringResource(R.string.guardar),
                                color      = theme.primary,
                                fontWeight = FontWeight.Bold
                            )
                        }
                    },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = theme.surface)
                )
            },
            containerColor = Color.Transparent
        ) { padding ->
            Column(
                modifier            = Modifier
                    .fillMaxSize()
                    .padding(padding)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // ── Foto de perfil ────────────────────────────────
                Box(
                    modifier         = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 32.dp),
                    contentAlignment = Alignment.Center
                ) {
                    // BottomEnd alignment puts the second child, the camera badge, over the
                    // avatar's lower-right edge. Both children open the dialog with the same
                    // upload guard.
                    Box(contentAlignment = Alignment.BottomEnd) {
                        // clip comes before background and clickable, so the gradient and the
                        // touch ripple both stay inside the circle.
                        Box(
                            modifier = Modifier
                                .size(110.dp)
                                .clip(CircleShape)
                                .background(
                                    Brush.radialGradient(
                                        listOf(Color(0xFF00E5FF), theme.primary)
                                    )
                                )
                                .clickable { if (!uploadingFoto) showFotoDialog = true },
                            contentAlignment = Alignment.Center
                        ) {
                            // The photo is read from miPerfil, not from local state, so the avatar
                            // changes as soon as the view model emits a profile after an upload or
                            // delete.
                            val fotoUrl = miPerfil?.fotoPerfil
                            // A null or blank URL falls back to the Person icon on the gradient.
                            if (!fotoUrl.isNullOrBlank()) {
                                // Crop scales the image to fill the whole 110 dp circle, cutting
                                // off any overflow.
                                coil.compose.AsyncImage(
                                    model              = fotoUrl,
                                    contentDescription = null,
                                    modifier           = Modifier.fillMaxSize(),
                                    contentScale       = androidx.compose.ui.layout.ContentScale.Crop
                                )
                            } else {
                                Icon(Icons.Rounded.Person, null, Modifier.size(60.dp), Color.White)
                            }
                            // Drawn after the image, so the dimmed overlay and the spinner sit on
                            // top of it while uploadingFoto is true.
                            if (uploadingFoto) {
                                Box(
                                    Modifier
                                        .fillMaxSize()
                                        .background(Color.Black.copy(alpha = 0.5f)),
                                    contentAlignment = Alignment.Center
                                ) {
                                    CircularProgressIndicator(
                                        modifier    = Modifier.size(32.dp),
                                        color       = Color.White,
                                        strokeWidth = 3.dp
                                    )
                                }
                            }
                        }
                        // The border uses the screen background color, which draws a ring that
                        // separates the badge from the avatar under it.
                        Box(
                            Modifier
                                .size(34.dp)
                                .clip(CircleShape)
                                .background(theme.primary)
                                .border(2.dp, theme.background, CircleShape)
                                .clickable { if (!uploadingFoto) showFotoDialog = true },
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(Icons.Rounded.CameraAlt, null, Modifier.size(18.dp), Color.White)
                        }
                    }
                }

                TextoSeccion(androidx.compose.ui.res.stringResource(R.string.informacion), theme)
                Spacer(Modifier.height(8.dp))

                // onGuardar only leaves edit mode. The typed name stays in nombre and reaches the
                // view model only through Guardar or the delete-photo action.
                TarjetaEditable(
                    icono         = Icons.Rounded.Person,
                    titulo        = androidx.compose.ui.res.stringResource(R.string.nombre),
                    valor         = nombre,
                    editando      = editandoNombre,
                    theme         = theme,
                    onEditar      = { editandoNombre = true },
                    onCambio      = { nombre = it },
                    onGuardar     = { editandoNombre = false }
                )

                // This is the only card whose title matches estado_perfil, so its text field is
                // the only one that is not single-line.
                TarjetaEditable(
                    icono         = Icons.Rounded.Info,
                    titulo        = androidx.compose.ui.res.stringResource(R.string.estado_perfil),
                    valor         = statusTexto,
                    editando      = editandoEstado,
                    theme         = theme,
                    onEditar      = { editandoEstado = true },
                    onCambio      = { statusTexto = it },
                    onGuardar     = { editandoEstado = false }
                )

                // The phone row has no edit control, and the lock icon marks it as read-only. Its
                // text always shows the profile's phoneNumber.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Rounded.Phone, null, Modifier.size(24.dp), tint = theme.primary)
                    Spacer(Modifier.width(16.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            androidx.compose.ui.res.stringResource(R.string.telefono),
                            color    = theme.textSecondary,
                            fontSize = 12.sp
                        )
                        Text(
                            telefono,
                            color      = theme.text,
                            fontSize   = 15.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                    }
                    Icon(
                        Icons.Rounded.Lock,
                        null,
                        Modifier.size(16.dp),
                        tint = theme.textSecondary
                    )
                }

                // Added by hand so this row ends with the same divider that TarjetaEditable draws
                // below itself.
                HorizontalDivider(
                    modifier  = Modifier.padding(horizontal = 16.dp),
                    color     = theme.border
                )

                Spacer(Modifier.height(24.dp))
                TextoSeccion(androidx.compose.ui.res.stringResource(R.string.cumpleanos), theme)
                Spacer(Modifier.height(8.dp))

                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(Icons.Rounded.Cake, null, Modifier.size(24.dp), tint = theme.primary)
                    Spacer(Modifier.width(16.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            androidx.compose.ui.res.stringResource(R.string.mostrar_cumple),
                            color      = theme.text,
                            fontSize   = 15.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Text(
                            if (mostrarCumpleanos)
                                androidx.compose.ui.res.stringResource(R.string.cumple_visible)
                            else
                                androidx.compose.ui.res.stringResource(R.string.cumple_oculto),
                            color    = theme.textSecondary,
                            fontSize = 12.sp
                        )
                    }
                    // Toggling only changes the local flag. The choice is sent as mostrarCumple
                    // only when the profile is saved.
                    Switch(
                        checked         = mostrarCumpleanos,
                        onCheckedChange = { mostrarCumpleanos = it },
                        colors          = SwitchDefaults.colors(
                            checkedThumbColor = Color.White,
                            checkedTrackColor = theme.primary
                        )
                    )
                }

                // Hiding the card does not clear fechaNacimiento, so a date typed before turning
                // the switch off is still sent on save.
                AnimatedVisibility(visible = mostrarCumpleanos) {
                    TarjetaEditable(
                        icono         = Icons.Rounded.CalendarMonth,
                        titulo        = androidx.compose.ui.res.stringResource(R.string.fecha_nacimiento),
                        valor         = fechaNacimiento,
                        editando      = editandoCumple,
                        theme         = theme,
                        onEditar      = { editandoCumple = true },
                        onCambio      = { fechaNacimiento = it },
                        onGuardar     = { editandoCumple = false },
                        placeholder   = androidx.compose.ui.res.stringResource(R.string.fecha_formato)
                    )
                }

                Spacer(Modifier.height(40.dp))
            }
        }
    }

    if (showFotoDialog) {
        // The delete option sends every current local field with fotoPerfilLocal, so unsaved edits
        // to the name, status and date are stored too. Unlike Guardar, the screen stays open.
        DialogoOpcionesFoto(
            theme        = theme,
            onCamara     = {
                showFotoDialog = false
                permissionLauncher.launch(arrayOf(android.Manifest.permission.CAMERA))
            },
            onGaleria    = {
                showFotoDialog = false
                galleryLauncher.launch("image/*")
            },
            onEliminar   = {
                showFotoDialog = false
                viewModel.actualizarMiPerfil(
                    nombre            = nombre.ifBlank { "Mi Perfil" },
                    estadoPerfil      = statusTexto,
                    fechaNacimiento   = fechaNacimiento.ifBlank { null },
                    mostrarCumple     = mostrarCumpleanos,
                    fotoPerfilLocal   = ""
                )
            },
            onDismiss    = { showFotoDialog = false }
        )
    }
}

/**
 * Stateless row: the caller owns both valor and editando. It shows a text field and a check button
 * while editing, and plain text with an edit button otherwise.
 */
@Composable
fun TarjetaEditable(
    icono       : ImageVector,
    titulo      : String,
    valor       : String,
    editando    : Boolean,
    theme       : AppThemeColors,
    onEditar    : () -> Unit,
    onCambio    : (String) -> Unit,
    onGuardar   : () -> Unit,
    placeholder : String = ""
) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icono, null, Modifier.size(24.dp), tint = theme.primary)
        Spacer(Modifier.width(16.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(titulo, color = theme.textSecondary, fontSize = 12.sp)
            // The label stays above in both modes, and only the body switches between the field
            // and read-only text.
            if (editando) {
                // singleLine is worked out by comparing titulo with the localized estado_perfil
                // string, so any card that is given that same title also becomes multi-line.
                OutlinedTextField(
                    value         = valor,
                    onValueChange = onCambio,
                    modifier      = Modifier.fillMaxWidth(),
                    placeholder   = {
                        if (placeholder.isNotEmpty())
                            Text(placeholder, color = theme.textSecondary)
                    },
                    singleLine = titulo != androidx.compose.ui.res.stringResource(R.string.estado_perfil),
                    colors     = OutlinedTextFieldDefaults.colors(
                        focusedTextColor     = theme.text,
                        unfocusedTextColor   = theme.text,
                        focusedBorderColor   = theme.primary,
                        unfocusedBorderColor = theme.border
                    )
                )
            } else {
                // An empty value shows the placeholder in the secondary color. For example, an
                // empty fechaNacimiento shows the fecha_formato hint.
                Text(
                    valor.ifEmpty { placeholder },
                    color      = if (valor.isEmpty()) theme.textSecondary else theme.text,
                    fontSize   = 15.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
        }
        // The trailing button swaps with the mode. Check calls onGuardar and Edit calls onEditar,
        // and the caller flips editando in response.
        if (editando) {
            IconButton(onClick = onGuardar) {
                Icon(Icons.Rounded.Check, null, tint = theme.primary)
            }
        } else {
            IconButton(onClick = onEditar) {
                Icon(
                    Icons.Rounded.Edit,
                    null,
                    Modifier.size(18.dp),
                    tint = theme.textSecondary
                )
            }
        }
    }
    // Every card draws its own divider, so callers that stack cards do not add one between them.
    HorizontalDivider(
        modifier = Modifier.padding(horizontal = 16.dp),
        color    = theme.border
    )
}

@Composable
fun DialogoOpcionesFoto(
    theme      : AppThemeColors,
    onCamara   : () -> Unit,
    onGaleria  : () -> Unit,
    onEliminar : () -> Unit,
    onDismiss  : () -> Unit
) {
    // Back or an outside tap calls onDismiss. The option callbacks have to hide the dialog
    // themselves, as PantallaMiPerfil does by clearing showFotoDialog.
    Dialog(onDismissRequest = onDismiss) {
        Column(
            modifier            = Modifier
                .background(theme.surface, RoundedCornerShape(20.dp))
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                androidx.compose.ui.res.stringResource(R.string.foto_perfil),
                color      = theme.text,
                fontSize   = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(20.dp))
            OpcionFoto(Icons.Rounded.CameraAlt,
                androidx.compose.ui.res.stringResource(R.string.tomar_foto), theme, onClick = onCamara)
            Spacer(Modifier.height(12.dp))
            OpcionFoto(Icons.Rounded.Image,
                androidx.compose.ui.res.stringResource(R.string.elegir_galeria), theme, onClick = onGaleria)
            Spacer(Modifier.height(12.dp))
            // The fixed color is passed by position as OpcionFoto's color argument, before
            // onEliminar, so both the icon and the label use it.
            OpcionFoto(Icons.Rounded.Delete,
                androidx.compose.ui.res.stringResource(R.string.eliminar_foto), theme,
                Color(0xFFE53935), onEliminar)
            Spacer(Modifier.height(16.dp))
            // Align.End inside the Start-aligned column pushes only the cancel button to the right
            // edge.
            TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) {
                Text(
                    androidx.compose.ui.res.stringResource(R.string.cancelar),
                    color = theme.textSecondary
                )
            }
        }
    }
}

/**
 * A null color gives theme.primary for the icon and theme.text for the label, while a non-null
 * color is used for both.
 */
@Composable
fun OpcionFoto(
    icono    : ImageVector,
    texto    : String,
    theme    : AppThemeColors,
    color    : Color? = null,
    onClick  : () -> Unit
) {
    // clip comes before clickable so the ripple keeps the rounded corners, and padding comes after
    // it so the whole padded area responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .clickable(onClick = onClick)
            .padding(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(icono, null, Modifier.size(24.dp), tint = color ?: theme.primary)
        Spacer(Modifier.width(16.dp))
        Text(texto, color = color ?: theme.text, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
    }
}
