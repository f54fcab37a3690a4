/*
 * Compose screens of the settings section. MarcoPantalla gives each the same background, a top bar
 * with a back arrow and a padded body. PantallaAjustes reaches the others only through its
 * callbacks and opens the theme dialog itself. Privacy and language write the whole profile row
 * back as a copy with one field changed, on the IO dispatcher: privacy through the view model's
 * DAO, and language through a DAO opened for the active slot, after which the activity is
 * recreated. The personality, history and storage screens read and drive state held in
 * GasuriViewModel, and notifications hand off to the system settings page.
 */
package com.lanbeza.appgschat

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.text.format.Formatter
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.AutoAwesome
import androidx.compose.material.icons.rounded.DarkMode
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Language
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.PhoneAndroid
import androidx.compose.material.icons.rounded.SimCard
import androidx.compose.material.icons.rounded.Storage
import androidx.compose.material.icons.rounded.Visibility
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** Fondo, barra con título y volver, y el cuerpo de una pantalla; [contenido] recibe el Modifier del área libre. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MarcoPantalla(
    titulo: String,
    onVolver: () -> Unit,
    acciones: @Composable () -> Unit = {},
    contenido: @Composable (Modifier) -> Unit
) {
    val theme = getAppTheme()
    AuroraBackground {
        // The transparent container lets AuroraBackground show through. The Scaffold padding goes
        // into the Modifier handed to contenido, so content starts below the top bar.
        Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text(titulo, color = theme.text, fontWeight = FontWeight.Bold) },
                    navigationIcon = {
                        IconButton(onClick = onVolver) {
                            Icon(Icons.AutoMirrored.Rounded.ArrowBack, "Volver", tint = theme.text)
                        }
                    },
                    actions = { acciones() },
                    colors = TopAppBarDefaults.topAppBarColors(containerColor = theme.surface)
                )
            },
            containerColor = Color.Transparent
        ) { padding -> contenido(Modifier.fillMaxSize().padding(padding)) }
    }
}

// Pantalla de ajustes: lleva a cada página y elige el tema
@Composable
fun PantallaAjustes(
    onVolver: () -> Unit,
    onAbrirMiPerfil: () -> Unit,
    onAbrirPrivacidad: () -> Unit,
    onAbrirNotificaciones: () -> Unit,
    onAbrirPersonalidad: () -> Unit,
    onAbrirHistorial: () -> Unit,
    onAbrirAlmacenamiento: () -> Unit,
    onAbrirIdioma: () -> Unit,
    onAbrirCambiarNumero: () -> Unit,
    onAbrirSegundoPerfil: () -> Unit
) {
    val theme = getAppTheme()
    var mostrarTema by remember { mutableStateOf(false) }
    // The when over ModoTema has no else branch, so a new ModoTema value stops compilation here
    // until it gets a string.
    val modoTexto = stringResource(
        when (GasuriTheme.modoActual) {
            ModoTema.SISTEMA -> R.string.seguir_sistema
            ModoTema.CLARO -> R.string.siempre_claro
            ModoTema.OSCURO -> R.string.siempre_oscuro
        }
    )
    MarcoPantalla(stringResource(R.string.ajustes), onVolver) { modifier ->
        Column(modifier.verticalScroll(rememberScrollState()).padding(horizontal = 16.dp)) {
            Spacer(Modifier.height(16.dp))
            TextoSeccion("CUENTA", theme)
            TarjetaAjuste(Icons.Rounded.Person, stringResource(R.string.mi_perfil), "Nombre, estado, foto y cumpleaños", theme, onAbrirMiPerfil)
            TarjetaAjuste(Icons.Rounded.Lock, "Privacidad", "Quién ve tus estados", theme, onAbrirPrivacidad)
            TarjetaAjuste(Icons.Rounded.Notifications, "Notificaciones", "Avisos de mensajes y llamadas", theme, onAbrirNotificaciones)
            TarjetaAjuste(Icons.Rounded.PhoneAndroid, "Cambiar número", "Pasa tu cuenta a otro número", theme, onAbrirCambiarNumero)
            TarjetaAjuste(Icons.Rounded.SimCard, "Segundo perfil", "Otro número en este teléfono", theme, onAbrirSegundoPerfil)
            Spacer(Modifier.height(24.dp))
            TextoSeccion("GASURI", theme)
            TarjetaAjuste(Icons.Rounded.AutoAwesome, "Personalidad de Gasuri", "Cómo te responde Gasuri", theme, onAbrirPersonalidad)
            TarjetaAjuste(Icons.Rounded.History, "Historial de Gasuri", "Tus sesiones con Gasuri", theme, onAbrirHistorial)
            Spacer(Modifier.height(24.dp))
            TextoSeccion("APLICACIÓN", theme)
            // Unlike the other cards, this one opens DialogoTema in place instead of navigating
            // away.
            TarjetaAjuste(Icons.Rounded.DarkMode, stringResource(R.string.tema_app), modoTexto, theme) { mostrarTema = true }
            TarjetaAjuste(Icons.Rounded.Language, "Idioma", "Idioma de la app", theme, onAbrirIdioma)
            TarjetaAjuste(Icons.Rounded.Storage, "Almacenamiento", "Espacio usado y limpieza", theme, onAbrirAlmacenamiento)
        }
    }
    // Choosing a mode calls GasuriTheme.cambiarModo and closes the dialog; dismissing only closes
    // it.
    if (mostrarTema) {
        DialogoTema(
            modoActual = GasuriTheme.modoActual,
            onSeleccionar = { GasuriTheme.cambiarModo(it); mostrarTema = false },
            onDismiss = { mostrarTema = false },
            theme = theme
        )
    }
}

/** Valores de privacidadEstado (los que reparte uploadEstado) con su nombre en pantalla. */
val opcionesPrivacidad = listOf(
    "TODOS" to "Todos", "CONTACTOS" to "Mis contactos", "EXCLUIR" to "Mis contactos, excepto…",
    "SELECCIONADOS" to "Solo los elegidos", "NADIE" to "Nadie"
)

// Privacidad de los estados: con quién se comparten (MyProfileEntity.privacidadEstado y sus listas)
@Composable
fun PantallaPrivacidad(viewModel: GasuriViewModel, onVolver: () -> Unit) {
    val theme = getAppTheme()
    val perfil by viewModel.miPerfil.collectAsState()
    val contactos by viewModel.contactos.collectAsState()
    val scope = rememberCoroutineScope()
    // Each save writes the whole copied profile on the IO dispatcher; the trailing Unit makes the
    // lambda return Unit instead of the launched Job.
    val guardar = { nuevo: MyProfileEntity -> scope.launch(Dispatchers.IO) { viewModel.myProfileDao.saveProfile(nuevo) }; Unit }
    MarcoPantalla("Privacidad", onVolver) { modifier ->
        Column(modifier.verticalScroll(rememberScrollState()).padding(16.dp)) {
            TextoSeccion("QUIÉN VE MIS ESTADOS", theme)
            Spacer(Modifier.height(8.dp))
            // Until miPerfil holds a profile, only the header shows, because the options need p to
            // compare against and copy from.
            val p = perfil ?: return@Column
            opcionesPrivacidad.forEach { (clave, texto) ->
                OpcionTema(Icons.Rounded.Visibility, texto, "", p.privacidadEstado == clave, theme) {
                    guardar(p.copy(privacidadEstado = clave))
                }
            }
            // EXCLUIR y SELECCIONADOS usan una lista de números separados por comas
            val excluir = p.privacidadEstado == "EXCLUIR"
            if (excluir || p.privacidadEstado == "SELECCIONADOS") {
                Spacer(Modifier.height(16.dp))
                TextoSeccion(if (excluir) "NO COMPARTIR CON" else "COMPARTIR SOLO CON", theme)
                // Blank pieces are dropped so that an empty field gives an empty list; for example
                // "111,,222" becomes [111, 222].
                val lista = (if (excluir) p.contactosExcluidosEstado else p.contactosPermitidosEstado).split(",").filter { it.isNotBlank() }
                contactos.forEach { c ->
                    val marcado = c.phoneNumber in lista
                    // Worked out ahead of the click: with lista [111, 222], tapping 222 saves
                    // "111" and tapping 333 saves "111,222,333".
                    val nueva = (if (marcado) lista - c.phoneNumber else lista + c.phoneNumber).joinToString(",")
                    Row(
                        Modifier.fillMaxWidth().clickable {
                            // Only the list that belongs to the current mode is replaced in the
                            // copy.
                            guardar(if (excluir) p.copy(contactosExcluidosEstado = nueva) else p.copy(contactosPermitidosEstado = nueva))
                        },
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // onCheckedChange is null, so the row's clickable is the only way to
                        // toggle a contact.
                        Checkbox(checked = marcado, onCheckedChange = null)
                        Text(c.nombre, color = theme.text, fontSize = 15.sp)
                    }
                }
            }
        }
    }
}

// Notificaciones: los avisos se ajustan en los del sistema para la app
@Composable
fun PantallaNotificaciones(onVolver: () -> Unit) {
    val theme = getAppTheme()
    val context = LocalContext.current
    MarcoPantalla("Notificaciones", onVolver) { modifier ->
        Column(modifier.padding(horizontal = 16.dp)) {
            TarjetaAjuste(Icons.Rounded.Notifications, "Notificaciones de Gasuri", "Sonido y avisos de mensajes y llamadas", theme) {
                // Opens Android's notification settings for this app's package name, in a new
                // task.
                context.startActivity(
                    Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }
        }
    }
}

/** Personalidades de Gasuri (el valor que va en cada gasuri_query) con su nombre en pantalla. */
val personalidadesGasuri = listOf("AMABLE" to "Amable", "BREVE" to "Breve", "FORMAL" to "Formal", "DIVERTIDA" to "Divertida")

// Personalidad de Gasuri: cómo responde el asistente (GasuriViewModel.personalidadGasuri)
@Composable
fun PantallaPersonalidadGasuri(viewModel: GasuriViewModel, onVolver: () -> Unit) {
    val theme = getAppTheme()
    // elegida is taken from the view model once and then updated together with it on each tap, so
    // the checked option changes at once.
    var elegida by remember { mutableStateOf(viewModel.personalidadGasuri) }
    MarcoPantalla("Personalidad de Gasuri", onVolver) { modifier ->
        Column(modifier.padding(16.dp)) {
            personalidadesGasuri.forEach { (clave, texto) ->
                OpcionTema(Icons.Rounded.AutoAwesome, texto, "", elegida == clave, theme) {
                    viewModel.personalidadGasuri = clave
                    elegida = clave
                }
            }
        }
    }
}

// Historial de sesiones de Gasuri: abrir o borrar
@Composable
fun PantallaHistorialGasuri(viewModel: GasuriViewModel, onVolver: () -> Unit, onAbrirSesion: (String) -> Unit) {
    val theme = getAppTheme()
    val sesiones by viewModel.gasuriSessions.collectAsState()
    MarcoPantalla("Historial de Gasuri", onVolver) { modifier ->
        if (sesiones.isEmpty()) {
            Box(modifier, contentAlignment = Alignment.Center) {
                Text("No tienes sesiones de Gasuri", color = theme.textSecondary)
            }
        } else {
            // HistorialItemContent returns a row function, which is then called with each item's
            // scope and index.
            val fila = HistorialItemContent(sesiones, onAbrirSesion, theme, viewModel)
            LazyColumn(modifier) {
                items(sesiones.size) { i -> fila(this, i) }
            }
        }
    }
}

// Almacenamiento: espacio de los archivos de los chats y limpieza de los de más de 30 días
@Composable
fun PantallaAlmacenamiento(viewModel: GasuriViewModel, onVolver: () -> Unit) {
    val theme = getAppTheme()
    val context = LocalContext.current
    val usado by viewModel.almacenamiento.collectAsState()
    var confirmar by remember { mutableStateOf(false) }
    // Keyed on Unit, the recalculation runs once when the screen enters composition; until
    // almacenamiento changes, its last value is shown.
    LaunchedEffect(Unit) { viewModel.calcularAlmacenamiento() }
    MarcoPantalla("Almacenamiento", onVolver) { modifier ->
        Column(modifier.padding(16.dp)) {
            Text("Archivos de los chats", color = theme.textSecondary, fontSize = 13.sp)
            // usado is a byte count; formatShortFileSize turns it into a short size text for the
            // context's locale.
            Text(Formatter.formatShortFileSize(context, usado), color = theme.text, fontSize = 28.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(24.dp))
            Button(
                onClick = { confirmar = true },
                colors = ButtonDefaults.buttonColors(containerColor = theme.primary),
                content = ComposableSingletonsSettingsScreens.contenidoBotonLimpiar
            )
        }
    }
    if (confirmar) {
        // Nothing is removed until the confirm button, which calls limpiarMediaAntiguo(30) and
        // closes the dialog. The promise in the text to keep documents is the rule
        // MediaDao.deleteOldMedia applies by sparing type DOCUMENT.
        AlertDialog(
            onDismissRequest = { confirmar = false },
            icon = ComposableSingletonsSettingsScreens.iconoEliminar,
            title = { Text(stringResource(R.string.limpiar_30)) },
            text = { Text("Se quitarán las fotos, videos y audios de más de 30 días; los documentos se conservan.") },
            confirmButton = {
                TextButton(onClick = { viewModel.limpiarMediaAntiguo(30); confirmar = false }) {
                    ComposableSingletonsSettingsScreens.iconoEliminarPequeno()
                    // A fixed red, not a theme colour, so it looks the same in every theme mode.
                    Text(stringResource(R.string.eliminar), color = Color(0xFFE53935))
                }
            },
            dismissButton = { TextButton(onClick = { confirmar = false }) { Text(stringResource(R.string.cancelar)) } },
            containerColor = theme.surface
        )
    }
}

// Idioma de la app, guardado en MyProfileEntity.idioma del perfil activo; MainActivity lo aplica al crearse
@Composable
fun PantallaIdioma(onVolver: () -> Unit) {
    val theme = getAppTheme()
    val context = LocalContext.current
    // Opens the profile DAO for the slot that is active when the screen first composes; remember
    // keeps that DAO for as long as the screen stays composed.
    val dao = remember { AppDatabase.getInstance(context, SessionManager(context).getActiveSlot()).myProfileDao() }
    // getAllProfiles is ordered by profileSlot, so this follows the first profile in that order;
    // collectAsState starts at null until the first emission.
    val perfil by remember { dao.getAllProfiles().map { it.firstOrNull() } }.collectAsState(null)
    // The save runs on IO and only then switches to Main to recreate the activity, since recreate
    // belongs on the main thread; as? Activity skips the recreate when the context is not an
    // activity.
    val scope = rememberCoroutineScope()
    MarcoPantalla("Idioma", onVolver) { modifier ->
        Column(modifier.padding(16.dp)) {
            // With no profile loaded, Español counts as chosen and a tap does nothing, because
            // perfil?.let skips the save.
            listOf("es" to "Español", "en" to "English").forEach { (codigo, nombre) ->
                OpcionTema(Icons.Rounded.Language, nombre, codigo, (perfil?.idioma ?: "es") == codigo, theme) {
                    perfil?.let { p ->
                        scope.launch(Dispatchers.IO) { dao.saveProfile(p.copy(idioma = codigo)); withContext(Dispatchers.Main) { (context as? Activity)?.recreate() } }
                    }
                }
            }
        }
    }
}
